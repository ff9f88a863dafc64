/*
 * Inflates a row with a title, a description and a checkbox, styles it from ThemeManager keys and
 * fills it from XML attributes. Check changes arrive from the binder's listener in
 * onCheckedChanged, which forwards them to the single listener set by setCheckChangeListener, if
 * one is set.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * {@link LinearLayout} that displays title, description and checkbox.
 */
public class TwoLinesCheckBoxView extends LinearLayout {

	TextView mTextViewTitle;
	TextView mTextViewDescription;
	CheckBox mCheckBoxView;

	public interface OnCheckChangedListener {
		void onCheckChanged(boolean isChecked);
	}

	private OnCheckChangedListener mListener;

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TwoLinesCheckBoxView, 0, 0);

		try {
			View view = LayoutInflater.from(context)
					.inflate(com.turfpath.app_23335.R.layout.view_two_lines_checkbox, this, true);
			ButterKnife.bind(this, view);

			view.setBackgroundColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_CONTENT_BG_COLOR));

			// Text sizes 16 and 12 are in scaled pixels, the unit setTextSize(float) uses.
			mTextViewTitle.setTextSize(16.0F);
			mTextViewTitle.setTextColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_CONTENT_TITLE_COLOR));
			// Index 2 supplies the title and index 1 the description; values Utils.isEmpty treats
			// as empty become empty text.
			String text = typedArray.getString(2);
			mTextViewTitle.setText(Utils.isEmpty(text) ? "" : text);

			mTextViewDescription.setTextSize(12.0F);
			mTextViewDescription.setTextColor(ThemeManager.get().getColor(
					com.turfpath.app_23335.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			text = typedArray.getString(1);
			mTextViewDescription.setText(Utils.isEmpty(text) ? "" : text);

			ViewBuilder.checkBox(mCheckBoxView);
			// Index 0 gives the initial checked state, false when absent. Setting true here runs
			// the bound listener, but mListener is still null during construction, so no caller is
			// notified.
			boolean checked = typedArray.getBoolean(0, false);
			mCheckBoxView.setChecked(checked);

		} finally {
			typedArray.recycle();
		}
	}

	
	/**
	 * Only one listener is kept: a new call replaces the old one, and null stops notifications.
	 */
	public void setCheckChangeListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	void onCheckedChanged(boolean isChecked) {
		if(null != mListener)
			mListener.onCheckChanged(isChecked);
	}
}
