/*
 * A Button whose background is a tinted nine-patch chosen from the pressed, focused and enabled
 * states, set again on every draw while filled-in mode is on. Each constructor applies the same
 * text size, theme colours, text shadow and tinted normal background. setTint and setIsFilledIn
 * only change state that onDraw reads.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;
import com.turfpath.app_23335.R;

public class MoroButton extends Button  {
	
	private static int NORMAL_DRAWABLE = R.drawable.btn_default_normal_moro;
	private static int PRESSED_DRAWABLE = R.drawable.btn_default_pressed_moro;
    private static int FOCUSED_DRAWABLE = R.drawable.btn_default_focused_moro;
    private static int DISABLED_DRAWABLE = R.drawable.btn_default_disabled_moro;
    private static int DISABLED_FOCUSED_DRAWABLE = R.drawable.btn_default_disabled_focused_moro;
	/**
	 * Tint for every background nine-patch. Each constructor overwrites the white default with the
	 * theme's icon colour.
	 */
	private int tint = Color.WHITE;
	private boolean isFilledIn = true;
	
	public MoroButton(Context context) {
		super(context);
		
		// The single-argument setTextSize is in scaled pixels, so the label is 14sp. Its colour
		// comes from the theme's content background colour key.
		this.setTextSize(14);
		this.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	    this.tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
	    ViewBuilder.addTextShadow(this);
	    this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, this.tint));
	}
	
	public MoroButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setTextSize(14);
		this.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	    this.tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
	    ViewBuilder.addTextShadow(this);
	    this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, this.tint));
	}
	
	public MoroButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setTextSize(14);
		this.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	    this.tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
	    ViewBuilder.addTextShadow(this);
	    this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, this.tint));

	}

	/**
	 * Takes effect at the next onDraw, and only while isFilledIn is true.
	 */
	public void setTint(int color){
		this.tint = color;
	}
	
	public boolean isFilledIn() {
		return isFilledIn;
	}

	public void setIsFilledIn(boolean isFilledIn) {
		this.isFilledIn = isFilledIn;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// When false, the background stays whatever was last set, such as the tinted normal
		// drawable from the constructor.
		if(isFilledIn){
			boolean pressed = isPressed();
			boolean enabled = isEnabled();
			boolean focused = isFocused();
			
			// A disabled button picks disabled-focused or disabled. An enabled one picks pressed
			// first, then focused, then normal. Example: enabled, pressed and focused gives
			// PRESSED_DRAWABLE.
			setBackgroundDrawable(GraphicsHelper.tintNinePatch(enabled ? pressed ? PRESSED_DRAWABLE : focused ? FOCUSED_DRAWABLE : NORMAL_DRAWABLE : focused ? DISABLED_FOCUSED_DRAWABLE : DISABLED_DRAWABLE, tint));
		}
		super.onDraw(canvas);
	}

}
