/*
 * Toolbar button that holds either a font icon or a text label, chosen by the constructor flag:
 * each path inflates its own layout into this frame, binds it, and sets the label string and the
 * theme's navigation icon colour. getButtonText returns whichever label view was bound, and
 * setEnable and setTextColor act on it. Only this code constructor exists, so the button is never
 * inflated from XML.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

public class ToolbarButtonView extends FrameLayout {

	private static final float DISABLED_ALPHA = 0.5f;
	private static final float ENABLED_ALPHA = 1.0f;

	FontIcon mIconToolbarButton;
	TextView mTextToolbarButton;
	int mToolbarIconTextSize;
	int mToolbarIconTextSizeLarge;

	public ToolbarButtonView(Context context, int buttonLabel, boolean isIconButton) {
		super(context);
		if (isIconButton)
			initFontIconButton(context, buttonLabel);
		else
			initStringButton(context, buttonLabel);
	}

	/**
	 * Changes the label's alpha along with the enabled state, 1.0 when enabled and 0.5 when
	 * disabled; only the label fades, the frame keeps full opacity.
	 */
	public void setEnable(boolean isEnable) {
		TextView buttonTextIcon = getButtonText();
		if (isEnable) {
			buttonTextIcon.setAlpha(ENABLED_ALPHA);
			setEnabled(true);
		}
		else {
			buttonTextIcon.setAlpha(DISABLED_ALPHA);
			setEnabled(false);
		}
	}

	public void setTextColor(int textColor) {
		getButtonText().setTextColor(textColor);
	}

	private void initFontIconButton(Context context, int buttonLabel) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View buttonWithIcon = inflater.inflate(R.layout.icon_toolbar_button, this, true);
		// Binding must come first, because the next calls use the icon view and the two sizes the
		// binder loads.
		ButterKnife.bind(this, buttonWithIcon);
		setButtonValues(context, mIconToolbarButton, buttonLabel);
		// Only the info icon gets the large size; every other icon uses the normal toolbar icon
		// size.
		if (buttonLabel == R.string.ic_info)
			mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge);
		else
			mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize);
	}

	private void initStringButton(Context context, int buttonLabel) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View buttonWithText = inflater.inflate(R.layout.text_toolbar_button, this, true);
		ButterKnife.bind(this, buttonWithText);
		setButtonValues(context, mTextToolbarButton, buttonLabel);
	}

	private void setButtonValues(Context context, TextView buttonText, int label){
		// The label is a string resource id; for icon buttons that string is shown by the FontIcon
		// view.
		buttonText.setText(context.getString(label));
		buttonText.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
	}

	private TextView getButtonText(){
		// Prefers the text view and falls back to the icon view when no text view was bound.
		return mTextToolbarButton == null ? mIconToolbarButton : mTextToolbarButton;
	}
}
