/*
 * Image view used as a divider line, applying its colour and minimum height in every constructor.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.turfpath.app_23335.R;

/**
 * Divider drawn in the ThemeManager delimiter colour.
 */
public class Divider extends ImageView {

    /**
     * Package-private so Divider$$ViewBinder can set it; it stays 0 until ButterKnife.bind runs.
     */
    int mMinHeight;

    public Divider(Context context) {
        super(context);
        applyStyle();
    }

    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public Divider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {
        // Must run before setMinimumHeight, which would otherwise read 0.
        ButterKnife.bind(this);
        setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        setMinimumHeight(mMinHeight);
    }
}
