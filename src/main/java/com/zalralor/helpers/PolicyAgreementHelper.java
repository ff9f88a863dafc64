package com.zalralor.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.WebActivity;
import com.turfpath.app_23335.R;

/** Opens the privacy policy and the end user licence agreement. */
public final class PolicyAgreementHelper {
	public static final String TAG = PolicyAgreementHelper.class.getName();

	private PolicyAgreementHelper() {
	}

	/** the privacy policy: in the app's web screen, or in the browser */
	public static void openPrivacyPolicyArticle(Activity activity, boolean inApp) {
		String url = "whitelabel".equals(PreferenceManager.get().getString("certType"))
				? "http://privacy-host.example/home/privacy" : Providers.MORO_PRIVACY_URL;
		open(activity, url, activity.getString(R.string.privacy_link), inApp);
	}

	public static void openEULA(Activity activity) {
		open(activity, ConfigManager.get().getEulaLink(), activity.getString(R.string.end_user_license_agreement), true);
	}

	private static void open(Activity activity, String url, String title, boolean inApp) {
		Intent intent;
		if (inApp) {
			intent = new Intent(activity, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e(TAG, "Can't open " + url, e);
		}
	}
}
