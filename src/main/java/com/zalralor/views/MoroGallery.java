package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.zalralor.helpers.Utils;

/**
 * A customized Gallery implementation to animate the scroll and fling events.
 */
public class MoroGallery extends Gallery {

    public static final String TAG = MoroGallery.class.getName();
    // for scroll
    private static final int SCROLL_ANIM_DURATION = 650;
    // for fling
    private static final int FLING_ANIM_DURATION = 250;

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context,
     *      android.util.AttributeSet)
     */
    public MoroGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context)
     */
    public MoroGallery(Context context) {
        super(context);
        configure();
    }

    private void configure() {

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        // Selection is reported only after a fling settles.
        setCallbackDuringFling(false);

        // Items are separated by Utils.pix(40). InfiniteGallery uses no spacing.
        setSpacing(Utils.pix(40));
        setUnselectedAlpha(255);
    }

    /**
     * Indicates whether the gallery is being scrolled/flung towards the left by
     * the user.
     * 
     * @param e1
     *            The motion event that started the movement.
     * @param e2
     *            The current motion event of the movement.
     * @return <code>true</code> if the user is scrolling towards the left,
     *         <code>false</code> otherwise.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings slower than 750 on the x axis are not consumed.
        if (Math.abs(velocityX) < 750) {
            return false;
        }
        setAnimationDuration(FLING_ANIM_DURATION);

        // Each fast fling moves exactly one item by simulating a D-pad key, using the 250 ms
        // animation set above.
        onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags animate with the longer 650 ms duration. Flings override it with 250 ms.
        setAnimationDuration(SCROLL_ANIM_DURATION);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

    	final int action = event.getAction();
    	switch (action) {
    	case MotionEvent.ACTION_UP:
    		break;
    	case MotionEvent.ACTION_DOWN:
    		break;
    	}
    	return super.dispatchTouchEvent(event);
    }

}
