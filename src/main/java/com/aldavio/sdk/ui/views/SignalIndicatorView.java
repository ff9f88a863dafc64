package com.aldavio.sdk.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.ui.anim.IndicatorAnimation;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

/**
 * Frame holding the indicator image and a count badge. While attached, it flashes on signal
 * broadcasts and refreshes the badge on activation broadcasts.
 */
public class SignalIndicatorView extends FrameLayout {

    private static final String TAG = "SignalIndicatorView";
    
	/**
	 * All three state names resolve to the same drawable, so the on, off and pressed states look
	 * identical.
	 */
	private static final String DRAWABLE_INDICATOR_ON = "signal_indicator";
	private static final String DRAWABLE_INDICATOR_OFF = "signal_indicator";
	private static final String DRAWABLE_INDICATOR_PRESSED = "signal_indicator";
	
	/** The indicator image shown by this view. */
    private Drawable mDrawableOn = null;
	
	/** The animation being used to flash this view. */
    private Animation mAnimation = null;
    
    private Context mContext;
    private BadgeView badgeView;
    private ImageView imageView;
    private boolean badgeDisabled;
    
    private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			flash();
		}
	};
	
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadgeView();
		}
	};
    
	
	/** The animation listener used to respond to flashes. */
    private Animation.AnimationListener mFlashListener = new Animation.AnimationListener() {
        @Override 
        public void onAnimationEnd(Animation animation) {
            Log.v(TAG, "Animation ended");
            // Clearing the animation here is what lets the next flash() start. Until the animation
            // ends, further flash calls are ignored.
            mAnimation = null;
        }

        @Override 
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override 
        public void onAnimationStart(Animation animation) {
            
        }
    };

    /**
     * {@inheritDoc}
     */
    public SignalIndicatorView(Context context) {
        super(context);
        mContext = context;
        configure();
    }

    /**
     * {@inheritDoc}
     */
    public SignalIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        configure();
    }

    /**
     * {@inheritDoc}
     */
    public SignalIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        configure();
    }
    
    /** Updates the badge view to show the number of active Signals.  If there are no activations the badge will not be shown */
    private void updateBadgeView() {
        if (badgeView == null)
            return;
        // The badge counts every active content item.
        int count = Signal.get().getAllActiveContent().size();
        if (count > 0 && !badgeDisabled) {
        	// Counts above 9 are shown as "9+" to keep the badge short.
        	if (count > 9)
        		badgeView.setText("9+");
        	else
        		badgeView.setText(String.valueOf(count));
	        // Every update resets the margin and position and sets a black background, so values
	        // set through setBadgeMargin or setBadgeColor last only until the next update.
	        badgeView.setBadgeMargin(0, 0);
	        String color = "#000000";
	        badgeView.setBadgeBackgroundColor(Color.parseColor(color));
	        badgeView.setBadgePosition(2);
	        badgeView.show();
        } else {
            badgeView.hide();
        }
    }

	/**
	 * configure the view with a background image
	 */
    protected void configure() {
        // Every constructor calls this, and subclasses override it. It runs during superclass
        // construction, before subclass field initialisers. The null checks mean the image and
        // badge are added only once.
        Log.d(TAG, "configure() ");

        if (mDrawableOn == null) {
            // Add the background image :)
        	SignalResources resources = SignalUIInternal.getInternal().getResources();
            // The named resources must resolve before getResourceDrawable looks them up.
            resources.confirmResourcesExist(DRAWABLE_INDICATOR_OFF,
            		DRAWABLE_INDICATOR_ON,
            		DRAWABLE_INDICATOR_PRESSED);
            mDrawableOn = getResources().getDrawable(resources.getResourceDrawable(DRAWABLE_INDICATOR_ON));
            imageView = new ImageView(mContext);
            imageView.setImageDrawable(mDrawableOn);
            imageView.setPadding(5, 5, 5, 5);
            addView(imageView);
        }
        if (badgeView == null) {
            // The badge is anchored to imageView, so the image has to be created first.
            badgeView = new BadgeView(mContext, imageView);
            updateBadgeView();
        }
    }

    /**
     * cause the listen icon to flash (pulse) visually
     */
    public void flash () {
        // A flash request that arrives while one is still running is dropped, not queued.
        if (mAnimation != null) {
            Log.v(TAG, "Already flashing");
            return;
        }

        mAnimation = IndicatorAnimation.fadeInAndOut();
        mAnimation.setAnimationListener(mFlashListener);
        startAnimation(mAnimation);
    }

    /**
     * whether or not the icon is currently flashing
     * @return flashing or not
     */
    public boolean isFlashing () {
        return mAnimation != null;
    }

	/** 
	 *  we need to register a broadcast receiver
	 *  to catch messages, so we know when to flash
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	    // Register our receiver to listen for Intents launched by the SDK.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT");
	    filter.addAction("com.aldavio.sdk.ACTION_CUSTOM_PAYLOAD_RECEIVED");
	    // Receivers are registered on attach and unregistered on detach. These must stay paired,
	    // because unregistering a receiver that is not registered throws IllegalArgumentException.
	    mContext.registerReceiver(mSignalReceiver, filter);
	    
	    IntentFilter badgefilter = new IntentFilter();
	    badgefilter.addAction("com.aldavio.sdk.ACTION_ACTIVATION_DEACTIVATED");
	    badgefilter.addAction("com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED");
	    
	    mContext.registerReceiver(badgeReceiver, badgefilter);
	}

    /** 
     *  receiver to listen for intents
     *  will unregister when the view is detached
     */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mSignalReceiver);
		mContext.unregisterReceiver(badgeReceiver);
	}

	/**
	 * set the color for the badge background, does nothing if no badge is present
	 * @param color the color to make the background
	 */
	public void setBadgeColor(int color) {
	    if (badgeView == null)
	        return;
	    badgeView.setBadgeBackgroundColor(color);
	}

	/**
	 * Set whether or not to provide badge, useful if you want to disable the badge entirely but still use the indicator view in your app
	 * @param enable true or false
	 */
	public void setBadgeEnabled(boolean enable) {
		// Disabling hides the badge at once. Enabling shows it only if some content is active.
		this.badgeDisabled = !enable;
		updateBadgeView();
	}
	
	/**
	 * set the margin around the badge, does nothing if no badge is present
	 * @param xMargin the x gap to create around the badge
	 * @param yMargin the y gap to create around the badge
	 */
	public void setBadgeMargin(int xMargin, int yMargin) {
		if (badgeView == null)
			return;
		badgeView.setBadgeMargin(xMargin, yMargin);
	}

}
