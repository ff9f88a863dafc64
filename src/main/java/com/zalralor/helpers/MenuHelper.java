package com.zalralor.helpers;

import com.turfpath.app_23335.R;

/** The captions and icons of the social services in the share menu. */
public final class MenuHelper {

	private MenuHelper() {
	}

	public static int getSocialShareStringResId(String service) {
		return "twitter".equals(service) ? R.string.twitter : R.string.facebook;
	}

	/** the service's glyph in the icon font */
	public static int getSocialIconResId(String service) {
		return "twitter".equals(service) ? R.string.ic_twitter : R.string.ic_facebook;
	}
}
