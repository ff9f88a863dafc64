/*
 * Check box whose box tint comes from the theme's icon colour, built as a colour state list by
 * ThemeManager.FACTORY. Only the constructors that take attributes apply the tint; the plain one
 * leaves the default.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

public class StyledCheckBox extends AppCompatCheckBox {

	public StyledCheckBox(Context context) {
		super(context);
	}

	public StyledCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomAttrs();
	}

	public StyledCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomAttrs();
	}

	private void applyCustomAttrs() {
		setSupportButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
	}
}
