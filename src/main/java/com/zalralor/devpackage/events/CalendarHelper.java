/*
 * Removes events from the device calendar provider's events table when their start time and title
 * match a data row. The title is built as "city state" from the row. The resolver and events URI
 * are captured once in the constructor. delete returns true only when at least one row was
 * removed, and false after any exception.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

public class CalendarHelper{
	public static final String TAG = CalendarHelper.class.getName();

	private final ContentResolver resolver;
	private final Uri uri;
	
	public CalendarHelper(Activity c) {
		resolver = c.getContentResolver();
		uri = Uri.parse("content://com.android.calendar/events");
	}
	
	public boolean delete(DataRow eventData){
		boolean returnValue = false;
		try{
			// The converted time is placed straight into the selection, so it must equal the
			// stored dtstart exactly.
			Long eventTime = DateUtil.getEventTime(eventData.getValue(R.string.K_TIMESTAMP));
			String title = Strings.build(eventData.getValue(R.string.K_CITY), " ", eventData.getValue(R.string.K_STATE));
			// the title is bound as an argument so quotes in city or state names do not break the query
			String sel = Strings.build("dtstart=", String.valueOf(eventTime), " and ", "title=?");
			
			// For city "Austin" and state "TX", the title argument is "Austin TX"; every row
			// matching both the time and that title is deleted.
			int result = resolver.delete(uri, sel, new String[]{title});
			if(result > 0){
				returnValue = true;
			}
		}catch (Exception e) {
			// Any failure is logged and swallowed, so the method returns false.
			L.e(TAG, "", e);
		}
		return returnValue;
	}
}
