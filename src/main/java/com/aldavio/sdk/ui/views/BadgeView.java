package com.aldavio.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a corner of a target view (added beside it in the target's parent).
 */
public class BadgeView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();
    private int mPosition = 0;
    private int mMarginX = 0;
    private int mMarginY = 0;

    public BadgeView(Context context, View target) {
        super(context);
        mBackground.setCornerRadius(100);
        mBackground.setColor(Color.RED);
        setBackground(mBackground);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        if (target != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Position: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
    public void setBadgePosition(int position) {
        mPosition = position;
        applyLayout();
    }

    public void setBadgeMargin(int xMargin, int yMargin) {
        mMarginX = xMargin;
        mMarginY = yMargin;
        applyLayout();
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayout() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = (mPosition < 2 ? Gravity.TOP : Gravity.BOTTOM) | (mPosition % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
        lp.setMargins(mMarginX, mMarginY, mMarginX, mMarginY);
        setLayoutParams(lp);
    }
}
