package com.zalralor.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the user actions bound to buttons (like, favorite, share, message, web controls):
 * a click runs execute(); results go back to the UI thread through handler, to callback.
 */
public abstract class MoroActionListener implements View.OnClickListener {

	protected Activity activity;
	protected MoroActionCallback callback;
	protected final Handler handler = new Handler();
	protected final PreferenceManager prefMan = PreferenceManager.get();
	/** the dialogs the action has shown, by id */
	protected final Map<Integer, Dialog> dialogs = new HashMap<>();

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	public MoroActionListener(MoroActionCallback callback, Activity activity) {
		this(activity);
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		execute();
	}

	/** dismisses the dialog kept under the id (if any) */
	protected void dismissDialog(int dialogId) {
		Dialog dialog = dialogs.remove(dialogId);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public abstract void execute();
}
