package com.zalralor.helpers;

import com.turfpath.app_23335.R;

/** The captions and icons of the social services in the share menu. */
public final class MenuHelper {

	private MenuHelper() {
	}

	public static int getSocialShareStringResId(String service) {
		return "twitter".equals(service) ? R.string.twitter : R.string.facebook;
	}

	/** the service's icon, a drawable (the share dialog sets it as its row's compound drawable) */
	public static int getSocialIconResId(String service) {
		return "twitter".equals(service) ? R.drawable.ic_share_twitter : R.drawable.ic_share_facebook;
	}
}
