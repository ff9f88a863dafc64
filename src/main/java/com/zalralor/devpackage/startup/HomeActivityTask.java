/*
 * Startup step that initializes location support and then either plays the bundled preroll video
 * or opens HomeActivity. The preroll counts as present when its raw resource reports more than
 * zero available bytes. Once this instance has launched it, the prerollPlayed flag means any later
 * call opens HomeActivity, passing on the launching intent's extras, action and data. Only the
 * home path finishes the activity.
 */
package com.zalralor.devpackage.startup;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;

import java.io.InputStream;

class HomeActivityTask extends StartupTaskAbstract {

	final static String TAG = HomeActivityTask.class.getName();
	
	private FragmentActivity activity;
	private boolean prerollPlayed; // Main repeats this task when the preroll returns (request code 105)
	
	HomeActivityTask(FragmentActivity activity, Handler startupHandler) {
		super(startupHandler);
		this.activity = activity;
	}
	

	@Override
	public void execute() {
		L.i(TAG, "Starting home activity");
		// Runs before the preroll check, so it happens on both paths.
		preHomeSetup();
		
		boolean hasPreRoll = false;

		// Test if preroll exists
		int s = 0;

		InputStream in = null;
		Resources resources = activity.getResources();

		in = resources.openRawResource(R.raw.preroll);

		try {
			// available() gives the bytes readable without blocking. An exception leaves s at 0,
			// so a failed probe takes the home path.
			s = in.available();
		}
		catch(Exception e){
			L.e(TAG, e.getMessage(), e);
		}

		if (s > 0) {
			hasPreRoll = true;
		} 
		
		if (hasPreRoll && !prerollPlayed) {
			prerollPlayed = true;
			String packageName = activity.getPackageName();
			// Builds an android.resource URI from the package name and the numeric resource id.
			String path = "android.resource://" + packageName + "/" + R.raw.preroll;
			VideoViewActivity.launch(activity, Uri.parse(path));
			return; // Main stays to hear the preroll's result
		} else {
			final Intent intent = new Intent(App.get(), HomeActivity.class);
			// Extras, action and data are copied one at a time, and each only when present, so
			// HomeActivity receives the same launch details.
			if (activity.getIntent().getExtras() != null) {
			    intent.putExtras(activity.getIntent().getExtras());
			}
			if (activity.getIntent().getAction() != null) {
			    intent.setAction(activity.getIntent().getAction());
			}
            if (activity.getIntent().getData() != null) {
                intent.setData(activity.getIntent().getData());
            }
			activity.startActivity(intent);
		}

		// Only reached on the home path, because the preroll branch returns first.
		activity.finish();
	}
	
	private void preHomeSetup() {
		LocationHelper.init();
	}
}
