/*
 * Edit text that themes itself when built with attributes: it binds a text size dimension, sets
 * default text and hint colours from the theme, then lets two optional styleable attributes
 * holding theme colour keys override them. It also tints its background with a divider colour and
 * switches to the theme font. The code-only constructor skips all of this.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;
import com.turfpath.app_23335.R;

public class StyledEditText extends EditText {

	int mTextSize;

	public StyledEditText(Context context) {
		super(context);
	}

	public StyledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomAttrs(context, attrs);
	}

	public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomAttrs(context, attrs);
	}

	private void applyCustomAttrs(Context context, AttributeSet attr){
		// Fills mTextSize, which the next call reads; without it the size would be 0.
		ButterKnife.bind(this);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		setHintTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		TypedArray a = context.getTheme().obtainStyledAttributes(attr, com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0);
		// The string at index 1 is used as the text colour key and the one at index 0 as the hint
		// colour key, each looked up through ThemeManager.
		String textColorThemified = a.getString(1);
		// A missing or empty value keeps the default colour set above.
		if (!TextUtils.isEmpty(textColorThemified))
			setTextColor(ThemeManager.get().getColor(textColorThemified));

		String hintColorThemified = a.getString(0);
		if (!TextUtils.isEmpty(hintColorThemified))
			setHintTextColor(ThemeManager.get().getColor(hintColorThemified));

		// SRC_ATOP tints only the pixels the background already draws, so its shape is kept.
		getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
		Typeface myTypeFace = FontCache.get(getContext(),  ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
		if (myTypeFace != null)
			setTypeface(myTypeFace);
	}
}
