/*
 * Extends Gallery so each fling moves exactly one item with a short animation, while drags use a
 * slower one. It also keeps an optional PageControl in step with the selection. Each selection
 * change is compared with the previous position to step a page counter forward or back, wrapping
 * between 0 and numPages - 1. The counter then drives the PageControl and a swipe tracking call.
 * setPageControl must be called with more than one page for an indicator to be attached; until
 * then only the counter changes.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.zalralor.ga.GATrackingHelper;

/**
 * A customized Gallery implementation to animate the scroll and fling events.
 */
public class InfiniteGallery extends Gallery {

    public static final String TAG = InfiniteGallery.class.getName();

    // for scroll
    private static final int SCROLL_ANIM_DURATION = 650;
    // for fling
    private static final int FLING_ANIM_DURATION = 250;

    private static final int DIRECTION_NONE = 0;
    
    private PageControl mPageControl;
    /**
     * page is the indicator index, numPages the indicator count, and prevPosition the last adapter
     * position the selection listener handled.
     */
    private int page = 0, numPages = 0, prevPosition = 0;

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context)
     */
    public InfiniteGallery(Context context) {
        super(context);
        configure();
    }

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context,
     *      android.util.AttributeSet)
     */
    public InfiniteGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * @see android.widget.Gallery#Gallery(android.content.Context,
     *      android.util.AttributeSet, int)
     */
    public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        // With callbacks off during a fling, the selection listener hears once when the motion
        // finishes, not for each item passed.
        setCallbackDuringFling(false);

        setSpacing(0);
        // 255 is fully opaque, so unselected items draw like the selected one.
        setUnselectedAlpha(255);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	
            	// A stored position of 0 counts as "nothing seen yet". That report only records
            	// the position, without moving the page.
            	if(prevPosition == 0){
            		prevPosition = position;
            		return;
            	}
            	
            	if(position == prevPosition)
            		return;
            	
            	// Only the direction of the change matters, not its size. Example with numPages 3:
            	// at page 2 a higher position wraps page to 0, and at page 0 a lower position
            	// wraps it to 2.
            	if(position > prevPosition){
            		prevPosition = position;
            		if(page < (numPages - 1)){
            			page++;
            		}
            		else{
            			page = 0;
            		}
            	}
            	else if(position < prevPosition){
            		prevPosition = position;
            		if(page > 0){
            			page--;
            		}
            		else{
            			page = numPages-1;
            		}
            	}
            	
            	// Tracking fires only while a PageControl is attached.
            	if(mPageControl != null){
            		mPageControl.setCurrentPage(page);
            		GATrackingHelper.trackHomeSwipeImage();
            	}
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	
            }
        });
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
        // True when the finger moved right. The fling handler maps that to DPAD_LEFT, bringing the
        // previous item into view.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags set the 650 ms duration and onFling sets 250 ms, so the latest gesture type
        // decides the next animation length.
        setAnimationDuration(SCROLL_ANIM_DURATION);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

	public void setPageControl(PageControl mPageControl, int numPages) {
		// A null control returns before numPages is stored, so the page counter keeps its old wrap
		// range.
		if(mPageControl == null)
			return;
		
		this.numPages = numPages;
		// With one page or fewer, the control is hidden and this call does not attach it.
		if(numPages > 1){ 
			mPageControl.setVisibility(View.VISIBLE);
			this.mPageControl = mPageControl;
			this.mPageControl.setPageCount(this.numPages);
			this.mPageControl.setCurrentPage(page);
		}
		else{
		    mPageControl.setVisibility(View.GONE);
        }
	}
	
    /* (non Javadoc)
     * @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities under 750 pixels per second return without calling super.onFling, so a slow
        // fling starts no fling motion here.
        if (Math.abs(velocityX) < 750) {
            return false;
        }
        setAnimationDuration(FLING_ANIM_DURATION);

        if(InfiniteGallery.this.isScrollingLeft(e1, e2)){
        	// A DPAD key passed to onKeyDown moves the selection by one item, so any fast fling
        	// advances exactly one item regardless of speed.
        	onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
        	onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }

}
