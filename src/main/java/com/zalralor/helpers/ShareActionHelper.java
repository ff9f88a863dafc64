package com.zalralor.helpers;

import android.content.Intent;
import android.provider.CalendarContract;

/** Intents that hand content to other apps. */
public final class ShareActionHelper {

	private ShareActionHelper() {
	}

	/** a new calendar event; the times are the feed's "yyyy-MM-dd HH:mm:ss" */
	public static Intent createCalendarIntent(String title, String description, String location, String start, String end) {
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, Strings.convertToNonHtml(description))
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		Long begin = DateUtil.getEventTime(start);
		Long finish = DateUtil.getEventTime(end);
		if (begin != null)
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.longValue());
		if (finish != null)
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, finish.longValue());
		return intent;
	}
}
