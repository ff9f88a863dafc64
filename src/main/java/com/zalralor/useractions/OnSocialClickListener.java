/*
 * Handles taps in a social-login chooser: Twitter starts Twitter login, and any other choice
 * starts Facebook login on the activity. When an agreement subject is supplied, its current value
 * must be true before either login starts. Otherwise a privacy-policy toast is shown and the
 * dialog stays open.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;
import com.turfpath.app_23335.R;

import io.reactivex.subjects.BehaviorSubject;

public class OnSocialClickListener implements DialogInterface.OnClickListener {

	private Activity activity;
	private DialogOptionsListAdapter optionsListAdapter;
	private BehaviorSubject<Boolean> agreementSubject;

	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int resultCode) {
		this.activity = activity;
		this.optionsListAdapter = optionsListAdapter;
	}

	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int resultCode, BehaviorSubject<Boolean> agreementSubject) {
		this.activity = activity;
		this.optionsListAdapter = optionsListAdapter;
		this.agreementSubject = agreementSubject;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No subject, as from the three-argument constructor, means no agreement is required.
		if (agreementSubject == null) {
			proccess(dialog, which);
		} else if (agreementSubject.getValue()) {
			proccess(dialog, which);
		} else {
			MoroToast.makeText(R.string.privacy_policy_required, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * which indexes the adapter's items. The activity must be a BaseSocialActivity for any
	 * non-Twitter option, or the cast fails.
	 */
	private void proccess(DialogInterface dialog, int which) {
		DialogOptionsListAdapter.OptionItem optionItem =
				(DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(which);
		String socialType = optionItem.option == null ?
				"" : optionItem.option.toLowerCase();

		if ("twitter".equals(socialType)) {
			dialog.dismiss();
			TwitterHelper.loginTwitter(activity);
		} else {
			((BaseSocialActivity) activity).performFbLogin();
			dialog.dismiss();
		}
	}

}
