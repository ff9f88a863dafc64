/*
 * Text view that renders glyphs from one shared icon typeface, loaded from assets once when the
 * class initialises, so App.get() must return the application by then.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zalralor.helpers.App;

public class FontIcon extends StyledTextView {
    public static Typeface iconTypeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");

    public FontIcon(Context context) {
        super(context);
        make();
    }

    public FontIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        make();
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        make();
    }

    private void make() {
        setTypeface(iconTypeface);
    }

    /**
     * Ignores the passed typeface and keeps only the style, so neither XML nor code can switch the
     * font away.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(iconTypeface, style);
    }
}
