/*
 * Startup step that either shows a disclaimer dialog or moves straight on, reporting the outcome
 * to Main's startup handler as a message code. The dialog is needed only when the use_disclaimer
 * string resource counts as true and the stored hasAcceptedDisclaimer preference is false.
 * Accepting stores true and sends message 3, the same code sent when no dialog is needed.
 * Rejecting stores false, dismisses the dialog and sends message 2. Both this task and the dialog
 * send through Main.getStartupHandler rather than the handler passed to the constructor.
 */
package com.zalralor.devpackage.startup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

//############################ DISCLAIMER TASK START ###################################

class DataDisclaimerTask extends StartupTaskAbstract {

	/**
	 * Static so that the static DisclaimerDialog class can read and write the preference.
	 */
	private static PreferenceManager prefMan = PreferenceManager.get();

	private FragmentActivity activity;
	
	final static String TAG = DataDisclaimerTask.class.getName();
	
	/**
	 * The activity supplies the fragment manager that shows the dialog.
	 */
	DataDisclaimerTask(FragmentActivity activity, Handler startupHandler) {
		super(startupHandler);
		this.activity = activity;
	}

	@Override
	public void execute() {
		// The non-short-circuit & evaluates both operands, so the preference is read even when the
		// resource is false.
		boolean needToAcceptDisclaimer = ( Utils.isTrue(App.get().getString(R.string.use_disclaimer)) & !prefMan.getBoolean("hasAcceptedDisclaimer") ); //only necessary if the user hasn't already gone through the disclaimer and if use use_disclaimer resource is true

		if (needToAcceptDisclaimer) {
            new DisclaimerDialog().show(activity.getSupportFragmentManager(), "disclaimer");
		} else {
			L.i(TAG, "No disclaimer used");
			Main.getStartupHandler().obtainMessage(3).sendToTarget();
		}
	}

    @SuppressLint("ValidFragment")
    public static class DisclaimerDialog extends DialogFragment { // androidx re-creates a shown dialog fragment: public static
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity() is the activity the fragment is attached to at the time the dialog is
            // created.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            return builder.setIcon(R.drawable.icon)
                    .setMessage(R.string.application_disclaimer_text)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    L.i(TAG, "User accepted dislcaimer");
                                    // The preference is written before the message is sent, so a
                                    // later run of this task skips the dialog.
                                    prefMan.setBoolean("hasAcceptedDisclaimer", true);
                                    Main.getStartupHandler().obtainMessage(3).sendToTarget();
                                }
                            })

                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    L.w(TAG, "User rejected dislcaimer. Aborting.");
                                    // Storing false leaves the dialog due again on the next run
                                    // while the resource stays true.
                                    prefMan.setBoolean("hasAcceptedDisclaimer", false);
                                    // Dismisses explicitly before reporting, while the accept path
                                    // relies on the alert dialog closing itself after a button
                                    // click.
                                    dismiss();
                                    Main.getStartupHandler().obtainMessage(2).sendToTarget();
                                }
                            })
                    .create();
        }
    }
}
