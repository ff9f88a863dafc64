/*
 * Inflates a title-and-divider header into this LinearLayout and binds its two child views. It
 * then applies a themed text style and fills the title text and divider visibility from the
 * HeaderView XML attributes. setText later replaces only the title.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;

public class HeaderView extends LinearLayout {

    /**
     * Assigned by the generated ViewBinder during ButterKnife.bind in initViews; null before that
     * and after unbinding.
     */
    TextView mTextViewTitle;

    Divider mDivider;

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray array = theme
                .obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
        try {
            final View view = LayoutInflater.from(context)
                    .inflate(com.turfpath.app_23335.R.layout.view_header, this, true);
            // Must follow the inflate with attachToRoot true, since the binder looks the ids up in
            // the inflated views. The text calls below rely on the fields it fills.
            ButterKnife.bind(this, view);
            // The single-argument setTextSize takes scaled pixels, so this is 16sp.
            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get()
                    .getColor(com.turfpath.app_23335.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            // index 1: title text, index 0: divider flag
            final String title = array.getString(1);
            // A null or empty title attribute yields an empty string.
            mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);
            mDivider.setVisibility(array.getBoolean(0, false)
                    ? VISIBLE
                    : GONE);
        } finally {
            // Runs even if inflation or binding throws, so the styled attribute array is always
            // recycled.
            array.recycle();
        }
    }

    public void setText(String title) {
        mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);
    }
}
