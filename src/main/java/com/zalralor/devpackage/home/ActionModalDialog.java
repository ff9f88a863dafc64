package com.zalralor.devpackage.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * The home's action modal (the "modal" of the home plist): its icon, title and text, a button that opens its
 * action URL, and one that closes it.
 */
class ActionModalDialog extends Dialog {

	private final BaseActivity activity;

	ActionModalDialog(final BaseActivity activity, final int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	void init(final DataRow modal) {
		final int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);

		final Bitmap icon = ImageAccess.getImageByPath(ImageAccess.getImagePath(modal.getValue(HomeModel.ONE_X)));
		if (icon != null) {
			final ImageView iconView = new ImageView(activity);
			iconView.setImageBitmap(icon);
			layout.addView(iconView);
		}
		final TextView title = new TextView(activity);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(Gravity.CENTER);
		title.setText(modal.getValue(HomeModel.TITLE));
		layout.addView(title);
		final TextView text = new TextView(activity);
		text.setGravity(Gravity.CENTER);
		text.setText(modal.getValue(HomeModel.DETAIL_TEXT));
		layout.addView(text);

		final String actionUrl = modal.getValue(HomeModel.ACTION_URL);
		if (!Utils.isEmpty(actionUrl)) {
			final Button action = new Button(activity);
			action.setText(Utils.isEmpty(modal.getValue(HomeModel.ACTION_TITLE)) ? activity.getString(R.string.ok) : modal.getValue(HomeModel.ACTION_TITLE));
			action.setOnClickListener(v -> {
				dismiss();
				new LaunchActionHelper(activity, actionUrl, AppSections.HOME).run();
			});
			layout.addView(action);
		}
		final Button close = new Button(activity);
		close.setText(R.string.cancel);
		close.setOnClickListener(v -> dismiss());
		layout.addView(close);
		setContentView(layout);
	}
}
