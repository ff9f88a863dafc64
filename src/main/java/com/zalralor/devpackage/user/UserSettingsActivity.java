/*
 * Shows the settings layout with a toolbar title and themed background, and builds dialog id 1,
 * which asks whether to start offline caching now. Yes hands this activity to BatchDownloadManager
 * to start the download, and No just dismisses the dialog.
 */
package com.zalralor.devpackage.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

public class UserSettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		configToolBar(getString(R.string.settings));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog; every other id falls through to return null.
        switch (id) {
        case 1:
            return new AlertDialog.Builder(this)
            		            .setIcon(R.drawable.icon)
            		            .setTitle(R.string.offline_caching)
            		            .setMessage(R.string.offline_caching_question_now)
        		                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        		                	public void onClick(DialogInterface dialog, int whichButton) {
        		                		// The activity itself is passed as the context for the
        		                		// batch download.
        		                		BatchDownloadManager.get().start(UserSettingsActivity.this);
									}
								})

        		                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								})
        		                .create();
        }
        return null;
    }
}
