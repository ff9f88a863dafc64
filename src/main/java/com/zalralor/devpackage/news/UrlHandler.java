package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.helpers.Utils;

/** hands a link the app doesn't show itself to the application that handles it */
public class UrlHandler {

	public static void openMailActivity(Activity activity, String url) {
		start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
	}

	/** opens the url in its own application, or else the fallback url (the application's store page) */
	public static void openInThirdPartApplication(Activity activity, String url, String fallbackUrl) {
		if (!start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url))) && !Utils.isEmpty(fallbackUrl)) {
			start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
		}
	}

	public static void openDefaultActivity(Activity activity, String url) {
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static boolean start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
