/*
 * Shows a modal, indeterminate progress dialog with a supplied message or a default loading
 * string.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.turfpath.app_23335.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();
    private String progressText;

    public ProgressDialogFragment() {
    }

    /**
     * The text is held in a field, not in fragment arguments. When the framework recreates the
     * fragment it uses the empty constructor, so the default text shows then.
     */
    public ProgressDialogFragment(String progressText) {
        this.progressText = progressText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(this.progressText == null ? getString(R.string.loading) : this.progressText);
        progressDialog.setIndeterminate(true);
        // Together these keep the dialog up through back presses and outside touches, so the
        // caller has to dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }
}
