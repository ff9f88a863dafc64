package com.aldavio.sdk.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.aldavio.sdk.ui.anim.ViewModifier;

/**
 * Handles {@link View.OnTouchListener} events for swipe
 * commands.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

    // Cached ViewConfiguration
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;
    private ListView mListView;
    private DismissCallbacks mCallbacks;
    /**
     * Stays 1 until the first touch replaces it with the list's width.
     */
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private ViewModifier mViewModifier;

    // Transient touch state
    private float mDownX;
    private int mDownPosition;
    private View mDownView;
    private boolean mPaused;
    private static final String TAG = "SwipeListViewTouchListener";

    private VelocityTracker mVelocityTracker;
    private boolean mSwiping;

    /**
     * The callback interface used by SwipeListViewTouchListener to inform its client
     * about a successful dismissal of one or more list item positions.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called when the user has indicated they would like to dismiss one or more list item
         * positions.
         *
         * @param listView               The originating {@link ListView}.
         * @param reverseSortedPositions An array of positions to dismiss.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);


        void onClick(ListView listView, int position);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView  The list view whose items should be dismissable.
     * @param callbacks The callback to trigger when the user has indicated that she would like to
     *                  dismiss one or more list items.
     */
    public SwipeListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only fast flicks count as a fling dismissal.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
        mViewModifier = new ViewModifier();
        // Clears any leftover translation or fade on rows already attached.
        recenterChildren();
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }


    /**
     * Creates a scroll listener that pauses swipe handling while the list is touch-scrolled.
     * Use as
     * <code>listView.setOnScrollListener(swipeListViewTouchListener.makeScrollListener());</code>
     *
     * @return the scroll listener
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Swipes are ignored while the list is being touch-scrolled and resume when
                // scrolling stops.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }

    /**
     * Affects only the child views attached at the moment.
     */
    public void recenterChildren() {
        int childCount = mListView.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            View v = mListView.getChildAt(idx);
            mViewModifier.setTranslationX(v, 0);
            mViewModifier.setAlpha(v, 1);
        }
    }

    /**
     * Drops the gesture in progress and recycles the tracker. After this, MOVE, UP and CANCEL do
     * nothing until the next DOWN.
     */
    public void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
        recenterChildren();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The width is read on first touch because the list may not be laid out at construction.
        // Values below 2 count as unset.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                int[] listViewCoordinates = new int[2];
                mListView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen position give list-local points,
                // matching the children's hit rects.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        mDownView = child;
                        break;
                    }
                }

                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    // Only dismissable rows get a velocity tracker. A non-null tracker is what
                    // marks an active swipe for the later events.
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        mDownView = null;
                    }
                }

                // Passes DOWN to the view so normal press and click handling still starts.
                // Returning true keeps the rest of the gesture coming here.
                view.onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // 1000 gives pixels per second, the unit of the ViewConfiguration fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width always dismisses; integer division makes width 1081 a
                // threshold of 540. Otherwise a fling dismisses only if its speed is within the
                // min/max limits, it is more horizontal than vertical, and it goes the same way as
                // the drag.
                if (Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // The row is not animated away here; it keeps its dragged offset and fade, and
                    // the callback handles removal.
                    mCallbacks.onDismiss(mListView, new int[]{mDownPosition});
                } else {
                    // Slides the row back to offset 0 and full opacity over the short animation
                    // time.
                    mViewModifier.animate(mDownView, 0, 1, mAnimationTime);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                // Past the touch slop the gesture becomes a swipe. The parent is told not to
                // intercept, and the list gets a CANCEL so its pressed highlight and pending click
                // are dropped.
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Keeps the pointer index bits from the original event alongside
                    // ACTION_CANCEL.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mViewModifier.setTranslationX(mDownView, deltaX);
                    // Fades linearly to fully transparent at half the width, clamped to 0.15..1.
                    // For example, width 1000 and deltaX 300 give 0.4; 425 or more gives 0.15.
                    mViewModifier.setAlpha(mDownView, Math.max(0.15f, Math.min(1f, 1f - (2f * Math.abs(deltaX) / mViewWidth))));


                    // Moves are consumed only while swiping, so the list still scrolls before the
                    // slop is crossed.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mDownView != null) {
                    // cancel
                    mViewModifier.animate(mDownView, 0, 1, mAnimationTime);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                break;
            }
        }

        // UP, CANCEL and non-swipe moves are not consumed, so the list also handles them.
        return false;
    }

    private void dismiss(View view, final int position, final boolean dismissRight) {
        if (view == null) {
            mCallbacks.onDismiss(mListView, new int[]{position});
        }
    }

    private View getViewForPosition(int position) {
        View view = null;
        int index = position - (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount());
        if (index >= 0 && index < mListView.getChildCount()) {
            view = mListView.getChildAt(index);
        }
        return view;
    }

}
