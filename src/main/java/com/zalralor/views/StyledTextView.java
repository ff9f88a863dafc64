/*
 * Text view that, when built with attributes, may take its text colour from a theme colour key
 * given as a styleable attribute and always tries to switch to the theme font while keeping its
 * current style. The code-only constructor leaves the defaults.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.FontCache;

public class StyledTextView extends TextView {

	public StyledTextView(Context context) {
		super(context);
	}

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomAttrs(context, attrs);
	}

	public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomAttrs(context, attrs);
	}

	private void applyCustomAttrs(Context context, AttributeSet attr){
		TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.StyledTextView, 0, 0);

		String textColor = a.getString(0);
		// Only a null value is skipped; when the attribute is absent, the colour from XML or the
		// default stays.
		if (textColor != null)
			setTextColor(ThemeManager.get().getColor(textColor));

		Typeface myTypeFace = FontCache.get(getContext(),  ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
		if (myTypeFace != null)
			setTypeface(myTypeFace);
	}
}
