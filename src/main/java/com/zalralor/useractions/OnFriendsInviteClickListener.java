package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.user.TwitterFriendsInviteListActivity;
import com.zalralor.helpers.TwitterHelper;
import com.turfpath.app_23335.R;

import java.util.List;

/**
 * Invites friends to the app through a social service: Twitter followers are picked in
 * TwitterFriendsInviteListActivity (after signing in to Twitter); other services share the app's link.
 */
public class OnFriendsInviteClickListener extends MoroActionListener {

	public OnFriendsInviteClickListener(Activity activity) {
		super(activity);
	}

	/** asks which service to invite through */
	public void execute() {
		final List<String> services = ConfigManager.get().getShareServices();
		if (services.isEmpty())
			return;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.invite_friends)
				.setItems(services.toArray(new String[0]), (dialog, which) -> invite(services.get(which).toLowerCase()))
				.show();
	}

	public void invite(String accountType) {
		if ("twitter".equals(accountType)) {
			if (!prefMan.getBoolean("isLoggedInTwitter")) {
				TwitterHelper.loginTwitter(activity);
				return;
			}
			Intent intent = new Intent(activity, TwitterFriendsInviteListActivity.class);
			intent.putExtra("accountType", accountType);
			activity.startActivity(intent);
		} else {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, ConfigManager.get().getSocialShareLink());
			activity.startActivity(Intent.createChooser(share, activity.getString(R.string.invite_friends)));
		}
	}
}
