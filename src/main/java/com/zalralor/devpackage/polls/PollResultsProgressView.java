/*
 * A ProgressBar for poll result rows. Each constructor restyles a layered progress drawable with
 * theme colors: a faint rectangle for the track and a left-anchored clipped rectangle for the
 * fill. setProgress redraws after every update.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.GraphicsHelper;

public class PollResultsProgressView extends ProgressBar {

    private boolean initialized = false;

    public PollResultsProgressView(Context context) {
        super(context);
        updateProgressBar();
    }

    public PollResultsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateProgressBar();
    }

    public PollResultsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateProgressBar();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Forces a redraw so the clipped fill shows the new value at once.
        invalidate();
    }

    private void updateProgressBar() {
        // Runs the restyling once per view. If the progress drawable is not a LayerDrawable, it is
        // left unchanged but still marked initialized.
        if (!initialized) {
            Drawable progressDrawable = getProgressDrawable();
            if (progressDrawable != null && progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                Drawable backgroundDrawable = newRowBackground();
                layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
                backgroundDrawable.setBounds(progressDrawable.getBounds());
                final Drawable layerDrawableByID = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                final Drawable progress = newProgressBar();
                // Copies the old progress layer's level so the new fill shows the same amount. A
                // ClipDrawable draws a share of its width in proportion to its level, out of
                // 10000.
                progress.setLevel(layerDrawableByID.getLevel());
                layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            }

            initialized = true;
        }
    }

    private GradientDrawable newRowBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Alpha 26 of 255 turns the additional-text color into a faint track behind the fill.
        drawable.setColor(GraphicsHelper.changeAlpha(
                ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR)
                , 26));
        return drawable;
    }

    private Drawable newProgressBar() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        // Left gravity with horizontal clipping makes the bar fill from left to right as the level
        // rises.
        return new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

}
