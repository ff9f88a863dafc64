/*
 * Button that styles itself from the current theme when built with attributes: applyStyle binds
 * the text size resource, then sets theme colours, single-line ellipsized all-caps text and the
 * theme font. The code-only constructor does not call applyStyle, so such a button keeps the
 * platform's default look.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;
import com.turfpath.app_23335.R;

public class StyledButton extends Button {

	public static final int ENABLED_ALPHA = 255;
	public static final int DISABLED_ALPHA = 128;

	/**
	 * Filled by ButterKnife.bind in applyStyle; package-private so the generated binder can assign
	 * it.
	 */
	int mTextSize;

	public StyledButton(Context context) {
		super(context);
	}

	public StyledButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public StyledButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled buttons get background alpha 128 of 255, about half opacity; enabled ones are
		// fully opaque.
		getBackground().setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
	}

	private void applyStyle(){
		// Must run before setTextSize below, which reads the mTextSize filled here.
		ButterKnife.bind(this);
		setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setAllCaps(true);

		// The current typeface's style is kept while the theme font is loaded; a null result
		// leaves the existing typeface in place.
		Typeface myTypeFace = FontCache.get(getContext(),  ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
		if (myTypeFace != null)
			setTypeface(myTypeFace);
	}
}
