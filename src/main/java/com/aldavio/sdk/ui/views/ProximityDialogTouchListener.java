package com.aldavio.sdk.ui.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a horizontal swipe across the card (or a touch outside it) into a callback; taps go on to the view.
 */
public class ProximityDialogTouchListener implements View.OnTouchListener {

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, OUTSIDE
    }

    public interface SwipeCallbacks {
        void onSwipe(Direction direction);
    }

    private final View mView;
    private final SwipeCallbacks mCallbacks;
    private final int mSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDown = false;

    public ProximityDialogTouchListener(View view, SwipeCallbacks callbacks) {
        mView = view;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
                mCallbacks.onSwipe(Direction.OUTSIDE);
                return true;
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDown = true;
                return false;
            case MotionEvent.ACTION_UP:
                if (!mDown) {
                    return false;
                }
                mDown = false;
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                if (Math.abs(deltaX) > Math.max(mSlop, mView.getWidth() / 4) && Math.abs(deltaX) > Math.abs(deltaY)) {
                    mCallbacks.onSwipe(deltaX < 0 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mDown = false;
                return false;
            default:
                return false;
        }
    }
}
