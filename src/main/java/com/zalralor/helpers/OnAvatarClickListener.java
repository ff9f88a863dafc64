package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalralor.devpackage.user.UserProfileActivity;

/** Opens the profile of the user behind an avatar; a tweet's author (no user id) on Twitter. */
public class OnAvatarClickListener implements View.OnClickListener {

	private final Activity activity;
	private final String userId;
	private final String name;

	public OnAvatarClickListener(Activity activity, String userId) {
		this(activity, userId, null);
	}

	public OnAvatarClickListener(Activity activity, String userId, String name) {
		this.activity = activity;
		this.userId = userId;
		this.name = name;
	}

	public OnAvatarClickListener(Activity activity, String userId, String name, String unused) {
		this(activity, userId, name);
	}

	@Override
	public void onClick(View v) {
		if (activity == null)
			return;
		if (!Utils.isEmpty(userId)) {
			Intent intent = new Intent(activity, UserProfileActivity.class);
			intent.putExtra("userId", userId);
			if (name != null)
				intent.putExtra("title", name);
			activity.startActivity(intent);
		} else if (!Utils.isEmpty(name)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/" + name.replace("@", "").trim())));
		}
	}
}
