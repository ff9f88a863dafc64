/*
 * Runs the home screen's configured images as an auto-advancing slideshow in a ViewFlipper, with a
 * page indicator, swipe navigation and tap-to-open links. init reads the idle and transition times
 * and a transition style from config, builds the matching in/out animation pair, then adds three
 * image views and loads the first row. The three views form a ring: one is active, and
 * prepareNextView loads the next row into the view after it, so showNext reveals that image.
 * Automatic flips move the row index forward from the in-animation start callback. Flings move the
 * index directly and pause auto-flipping for five seconds. The row index, the active view and the
 * swipe and resume flags are shared by both paths.
 */
package com.zalralor.devpackage.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeModel.TransitionType;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

import java.util.List;

/**
 * Works through the inherited home activity, data rows and handler. data must hold at least one
 * row, since setFirst reads index 0 unconditionally.
 */
class SlideShowStrategy extends AbstractHomeStrategy {
	static final String TAG = SlideShowStrategy.class.getName();
	
	/**
	 * Milliseconds. init replaces this before any setup*Animations method reads it, so those
	 * methods must run after that assignment.
	 */
	private int transitionDuration = 3000;
	private ViewFlipper flipper;
	private Animation inAnim, outAnim;
	/**
	 * activeImageView always points to one of the three ring views; the other two are loaded ahead
	 * or still hold older rows.
	 */
	private CView activeImageView, imageView1, imageView2, imageView3;
	/**
	 * Index into data of the row on screen, kept in 0..size-1 by the wrap-around helpers.
	 */
	private int activeDataRowIdx = 0;
	/**
	 * swipeAnimation stays true from a fling until the next CView animation starts. isResuming
	 * blocks index advancing for a second after resume. initialized lets the first auto
	 * in-animation pass without advancing.
	 */
	private boolean swipeReady, swipeAnimation, isResuming, initialized;
	private GestureDetector gestureDetector;
	private PageControl mPageControl;
	private ProgressBar progress;
	/**
	 * Starts at -1 so the first loadBitmap call, which uses position 0, always updates the page
	 * indicator.
	 */
	private int prevPosition = -1;
	private int numPages = 0;

	SlideShowStrategy(FragmentActivity activity, List<DataRow> data) {
		super(activity, data);
	}

	@Override
	public void init() {
		// Create our animations based on the slideshow configuration.
		final DataRow itemInfo = ConfigManager.get().getData(R.string.K_SLIDESHOW);
		String transitionStyle = itemInfo.getValue(R.string.K_TRANSITION_STYLE);
		if (Utils.isEmpty(transitionStyle)) transitionStyle = "def";
		// Fetch the Idle and Transitional times and prepare them for our ViewFlipper.
		// Make sure that the interval is in milliseconds (ms)
		int idleDuration = itemInfo.getInt(R.string.K_IDLE_DURATION) * 1000;
		// Config values are in seconds. Only a negative result falls back to 500 ms; zero is kept.
		// For example, idle 4 and transition 2 give a flip interval of 6000 ms, which is time on
		// screen plus animation time.
		if (idleDuration < 0) idleDuration = 500;
		transitionDuration = itemInfo.getInt(R.string.K_TRANSITION_DURATION) * 1000;
		if (transitionDuration < 0) transitionDuration = 500;
		int flipInterval = idleDuration + transitionDuration;

		flipper = (ViewFlipper) home.findViewById(R.id.photos_flipper);
		gestureDetector = new GestureDetector(home, new FlipperGestureDetector());
		if (flipper != null) {
			flipper.setVisibility(View.VISIBLE);
			flipper.setBackgroundColor(Color.TRANSPARENT);
			flipper.setFlipInterval(flipInterval);
			flipper.setAnimateFirstView(false);
			flipper.setAutoStart(false);
			// Forwards every touch to the gesture detector, which handles taps and flings.
			flipper.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event))
					   return false;
					return true;
				}
			});
		}

		// Unknown or empty styles map to DefaultFade. Each returned type belongs to exactly one of
		// the four groups, so exactly one setup method runs and both inAnim and outAnim are
		// assigned before the calls below.
		TransitionType transition = getTransitionTypeFromString(transitionStyle);
		if (isSimple(transition)) {
			setupSimpleAnimations(transition);
		} else if (isReveal(transition)) {
			setupRevealAnimations(transition);
		} else if (isMove(transition)) {
			setupMoveAnimations(transition);
		} else if (isLaunch(transition)) {
			setupLaunchAnimations(transition);
		}
		// Keep the wallpaper out of both animations.
		inAnim.setDetachWallpaper(true);
		outAnim.setDetachWallpaper(true);

		// Finally, set the in and out animations on the ViewFlipper.
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		// Runs after the flipper has its animations. Adding the views also starts the first image
		// load, and flipping only begins in that load's callback.
		createImageViews();
		progress = (ProgressBar) home.findViewById(R.id.image_progress);
		progress.setVisibility(View.GONE);
	}	
	
	private void createImageViews() {
		// Center-cropped images fill the flipper's height. Fit-center images wrap their content
		// height.
		int lp = centerCroppedImage() ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
		imageView1 = new CView(home);
		flipper.addView(imageView1, new FrameLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, lp));
		imageView2 = new CView(home);
		flipper.addView(imageView2, new FrameLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, lp));
		imageView3 = new CView(home);
		flipper.addView(imageView3, new FrameLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, lp));
		setFirst();

	}

	private void setFirst() {
		// imageView1 is the flipper's first child, which is displayed initially, so it becomes the
		// active view for row 0.
		final DataRow first = data.get(0);
		final String firstUrl = first.getValue(R.string.K_IMG);
		activeImageView = imageView1;
		activeImageView.setActionUrl(first.getValue(R.string.K_MUSIC_URL));

		setPageControl();

		// Success and failure take the same path, so a broken first image still starts the
		// slideshow and preloads row 1, or row 0 again when there is a single row.
		loadBitmap(imageView1, firstUrl, 0, new RequestListener<String, Bitmap>() {
			@Override
			public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
				flipper.startFlipping();
				int index = getNextIndex();
				prepareNextView(data.get(index), index);
				swipeReady = true;
				return false;
			}

			@Override
			public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
				flipper.startFlipping();
				int index = getNextIndex();
				prepareNextView(data.get(index), index);
				swipeReady = true;
				return false;
			}
		});
	}

	public void setPageControl() {
		mPageControl = (PageControl) home.findViewById(R.id.pictures_page_control);
		if (mPageControl == null) return;
		numPages = data.size();
		// With a single row the indicator is hidden, because there is nothing to page through.
		if (numPages > 1) {
			mPageControl.setVisibility(View.VISIBLE);
			mPageControl.setPageCount(numPages);
		} else {
			mPageControl.setVisibility(View.GONE);

		}
	}

	/**
	 * Picks the ring view after the active one (1→2, 2→3, 3→1). That is the child showNext will
	 * bring in. Clearing it first stops the previous row's bitmap from showing while the new one
	 * loads.
	 */
	private void prepareNextView(DataRow row, final int newPosition) {
		CView view = imageView1;
		if(activeImageView == imageView1) {
			view = imageView2;
		} else if(activeImageView == imageView2) {
			view = imageView3;
		}
		view.setImageBitmap(null);
		view.setActionUrl(row.getValue(R.string.K_MUSIC_URL));
		// Only a successful load sets swipeReady and hides the spinner a fling may have shown; a
		// failure leaves both as they are.
		loadBitmap(view, row.getValue(R.string.K_IMG), newPosition, new RequestListener() {
			@Override
			public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
				swipeReady = true;
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
				return false;
			}

			@Override
			public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
				return false;
			}
		});
	}

	public void loadBitmap(ImageView imageView, String imageUrl, int newPosition, RequestListener listener) {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Uses the application context, so the request follows the application's lifecycle rather
		// than the activity's. The MATRIX scale type is set before the crop or fit transform is
		// applied to the bitmap.
		Glide.with(imageView.getContext().getApplicationContext())
				.load(imageUrl)
				.asBitmap()
				.skipMemoryCache(false)
				.listener(listener)
				.transform(centerCroppedImage() ? new CenterCrop(imageView.getContext()) : new FitCenter(imageView.getContext()))
				.into(imageView);
		// Repeated loads for the same position leave the indicator untouched. The indicator is
		// only set from here, so it tracks the most recently requested position.
		if (prevPosition == newPosition) return;
		prevPosition = newPosition;
		if (mPageControl != null) mPageControl.setCurrentPage(getPage(newPosition));
	}

	public int getPage(int newPosition) {
		// Maps the position being preloaded to the page before it, with wrap-around. With 4 pages,
		// position 0 gives page 3 and position 2 gives page 1.
		return (newPosition == 0 ? numPages - 1 : newPosition - 1);
	}

	/**
	 * Ring view that remembers the link of the row loaded into it, so a tap can open whatever is
	 * currently shown.
	 */
	private class CView extends ImageView {
		private String actionUrl;
		
		public CView(Context context) {
			super(context);
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		public void setActionUrl(String actionUrl) {
			this.actionUrl = actionUrl;
		}
		
		public String getActionUrl() {
			return actionUrl;
		}

		@Override
		protected void onAnimationStart() {
			// The check only passes for the automatic in-animation, not for fling animations or
			// the null animation during resume. This is where auto-flips advance the slideshow
			// state.
			if (getAnimation() == inAnim && !isResuming) {
				// The first qualifying in-animation only sets the flag and does not advance the
				// index or the active view.
				if (!initialized) {
					initialized = true;
					super.onAnimationStart();
					return;
				}
				// Advances the row and the ring view together, then preloads the following row
				// into the view after the new active one. With 3 rows and index 2, the index wraps
				// to 0 and row 1 is loaded.
				setActiveIndexNext();
				setActiveImageView();
				int index = getNextIndex();
				prepareNextView(data.get(index), index);
			}
			if (swipeAnimation) {
				// Clearing this flag lets the pending resumeFlipping runnable restart auto-play
				// once the fling animation has begun.
				swipeAnimation = false;
			}
			super.onAnimationStart();
		}
	}
	
	private int getNextIndex() {
		// Wraps forward: with 3 rows, index 2 gives 0 and index 1 gives 2.
		if (activeDataRowIdx == data.size() - 1) {
			return 0;
		} 
		return activeDataRowIdx + 1; 
	}
	
	private int getPrevIndex() {
		// Wraps backward: with 3 rows, index 0 gives 2.
		if (activeDataRowIdx == 0) {
			return data.size() - 1;
		} 
		return activeDataRowIdx - 1; 
	}
	
	private void setActiveIndexNext() {
		if (activeDataRowIdx < data.size() - 1) {
			activeDataRowIdx++; 
		} else {
			activeDataRowIdx = 0;
		}
	}
	
	private void setActiveIndexPrev() {
		if (activeDataRowIdx > 0) {
			activeDataRowIdx--; 
		} else {
			activeDataRowIdx = data.size() - 1;
		}
	}
	
	/**
	 * Mirrors prepareNextView's ring order, so the view it loaded is the one that becomes active.
	 */
	private void setActiveImageView() {
		if(activeImageView == imageView1) {
			activeImageView = imageView2;
		} else if(activeImageView == imageView2) {
			activeImageView = imageView3;
		} else if(activeImageView == imageView3) {
			activeImageView = imageView1;
		}
	}
	
	@Override
	public void resume() {
		super.resume();
		// For one second after resume, in-animations are removed and isResuming blocks index
		// advancing, then the configured in-animation is restored.
		isResuming = true;
		flipper.setInAnimation(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isResuming = false;
				flipper.setInAnimation(inAnim);
			}
		}, 1000);
	}

	/**
	 * Both animations share the duration and the interpolator. The shift variants slide the old
	 * image out one side while the new one enters from the other.
	 */
	private void setupSimpleAnimations(TransitionType type) {
		final Context con = App.get();
		Interpolator ip = new AccelerateDecelerateInterpolator();
		
		switch (type) {
			case DefaultFade:
				inAnim = Anims.newFadeIn();
				outAnim = Anims.newFadeOut();
				break;
	
			case ShiftLeft:
				inAnim = AnimationUtils.loadAnimation(con, R.anim.slide_in_right);
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_left);
				break;
	
			case ShiftRight:
				inAnim = AnimationUtils.loadAnimation(con, R.anim.slide_in_left);
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_right);
				break;
		}
		// The switch covers every type isSimple accepts, so inAnim and outAnim are non-null here.
		inAnim.setDuration(transitionDuration);
		inAnim.setInterpolator(ip);
		outAnim.setDuration(transitionDuration);
		outAnim.setInterpolator(ip);
	}
	
	/**
	 * The old image slides off on top for the full duration while the new one fades in underneath.
	 */
	private void setupRevealAnimations(TransitionType type) {
		final Context con = App.get();
		
		switch (type) {
			case RevealFromRight:
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_left_accel);
				break;
	
			case RevealFromLeft:
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_right_accel);
				break;

			case RevealFromTop:
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_top_accel);
				break;

			case RevealFromBottom:
				outAnim = AnimationUtils.loadAnimation(con, R.anim.slide_out_bottom_accel);
				break;
		}
		outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnim.setDuration(transitionDuration);
		outAnim.setZAdjustment(Animation.ZORDER_TOP);
		
		inAnim = Anims.newFadeIn();
		// Fades in over the middle half of the transition. With 2000 ms, the fade runs from 500 ms
		// to 1500 ms.
		inAnim.setDuration(transitionDuration/2);
		inAnim.setStartOffset(transitionDuration / 2 / 2);
		inAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
	}
	
	private void setupMoveAnimations(TransitionType type) {
		final Context con = App.get();
		// With false, each child keeps its own interpolator, duration and offset instead of
		// sharing the set's values.
		inAnim = new AnimationSet(false);
		inAnim.setZAdjustment(Animation.ZORDER_TOP);
		Animation a = null;
		
		switch (type) {
			case MoveInFromRight:
				a = AnimationUtils.loadAnimation(con, R.anim.slide_in_right);
				break;
	
			case MoveInFromLeft:
				a = AnimationUtils.loadAnimation(con, R.anim.slide_in_left);
				break;

			case MoveInFromTop:
				a = AnimationUtils.loadAnimation(con, R.anim.slide_in_top);
				break;

			case MoveInFromBottom:
				a = AnimationUtils.loadAnimation(con, R.anim.slide_in_bottom);
				break;
		}
		// The slide runs for the full duration, while the fade added next covers only its first
		// half.
		a.setInterpolator(new AccelerateDecelerateInterpolator());
		a.setDuration(transitionDuration);
		((AnimationSet) inAnim).addAnimation(a);
			
		a = Anims.newFadeIn();
		a.setDuration(transitionDuration / 2);
		((AnimationSet) inAnim).addAnimation(a);
		
		outAnim = Anims.newFadeOut();
		// The old image fades out underneath in the second half. With 2000 ms, the fade is
		// 1000−300 = 700 ms, starting at 1000 ms. With 500 ms, the half is 250, so it is kept as
		// is and starts at 250 ms.
		int outDuration = transitionDuration / 2;
		if (outDuration >= 500) {
			outDuration -= 300;
		}
		outAnim.setDuration(outDuration);
		outAnim.setStartOffset(transitionDuration / 2);
		outAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
		
	}
	
	private void setupLaunchAnimations(TransitionType type) {
		final Context con = App.get();
		
		switch (type) {
			// Both launch styles build the same pair: the old view scales and fades underneath
			// while the new one fades in on top.
			case LaunchOpen:
			case LaunchClose:
			{	
				outAnim = new AnimationSet(false);
				outAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
				Animation a = AnimationUtils.loadAnimation(con, R.anim.scale_close);
				a.setInterpolator(new LinearInterpolator());
				a.setDuration(transitionDuration);
				((AnimationSet) outAnim).addAnimation(a);

				//fade out
				a = Anims.newFadeOut();
				a.setDuration(transitionDuration/2); //quick fade at end
				a.setStartOffset(transitionDuration / 2); //starts fading out halfway through the zoom
				((AnimationSet) outAnim).addAnimation(a);
				
				inAnim = Anims.newFadeIn();
				inAnim.setDuration(transitionDuration);
				inAnim.setZAdjustment(Animation.ZORDER_TOP);
			}
			break;
			
		}
	}

	/**
	 * These four predicates split the types returned by getTransitionTypeFromString into disjoint
	 * groups that init dispatches on.
	 */
	private static boolean isReveal(TransitionType type) {
		return(type.equals(TransitionType.RevealFromLeft)
			|| type.equals(TransitionType.RevealFromRight)
			|| type.equals(TransitionType.RevealFromTop)
			|| type.equals(TransitionType.RevealFromBottom));
	}
	
	private static boolean isSimple(TransitionType type) {
		return(type.equals(TransitionType.DefaultFade)
			|| type.equals(TransitionType.ShiftLeft)
			|| type.equals(TransitionType.ShiftRight));
	}
	
	private static boolean isMove(TransitionType type) {
		return(type.equals(TransitionType.MoveInFromBottom)
			|| type.equals(TransitionType.MoveInFromLeft)
			|| type.equals(TransitionType.MoveInFromRight)
			|| type.equals(TransitionType.MoveInFromTop));
	}
	
	private static boolean isLaunch(TransitionType type) {
		return(type.equals(TransitionType.LaunchClose)
				|| type.equals(TransitionType.LaunchOpen));
	}
	
	/**
	 * Matches names case-insensitively; anything else, including "def", yields DefaultFade.
	 */
	private static TransitionType getTransitionTypeFromString(String type) {
		if (type.equalsIgnoreCase("ShiftLeft")) {
			return TransitionType.ShiftLeft;
		} else if (type.equalsIgnoreCase("ShiftRight")) {
			return TransitionType.ShiftRight;
		} else if (type.equalsIgnoreCase("RevealFromRight")) {
			return TransitionType.RevealFromRight;
		} else if (type.equalsIgnoreCase("RevealFromLeft")) {
			return TransitionType.RevealFromLeft;
		} else if (type.equalsIgnoreCase("RevealFromTop")) {
			return TransitionType.RevealFromTop;
		} else if (type.equalsIgnoreCase("RevealFromBottom")) {
			return TransitionType.RevealFromBottom;
		} else if (type.equalsIgnoreCase("MoveInFromBottom")) {
			return TransitionType.MoveInFromBottom;
		} else if (type.equalsIgnoreCase("MoveInFromTop")) {
			return TransitionType.MoveInFromTop;
		} else if (type.equalsIgnoreCase("MoveInFromLeft")) {
			return TransitionType.MoveInFromLeft;
		} else if (type.equalsIgnoreCase("MoveInFromRight")) {
			return TransitionType.MoveInFromRight;
		} else if (type.equalsIgnoreCase("LaunchClose")) {
			return TransitionType.LaunchClose;
		} else if (type.equalsIgnoreCase("LaunchOpen")) {
			return TransitionType.LaunchOpen;
		}
		return TransitionType.DefaultFade;
	}
	
   /**
    * Horizontal slide measured in parent widths, lasting 500 ms and accelerating. For example, 1→0
    * enters from the right edge and 0→-1 leaves to the left.
    */
   private Animation flingAnim(float from, float to) {
      Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to,
              Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
      anim.setDuration(500);
      anim.setInterpolator(new AccelerateInterpolator());
      return anim;
   }
	
   class FlipperGestureDetector extends GestureDetector.SimpleOnGestureListener {
      /**
       * Distances are in MotionEvent pixels and the velocity is in pixels per second, as
       * GestureDetector reports them.
       */
      private static final int SWIPE_MIN_DISTANCE = 120;
      private static final int SWIPE_MAX_OFF_PATH = 250;
      private static final int SWIPE_THRESHOLD_VELOCITY = 200;

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only CViews are added to the flipper, so the current child carries the link of the
			// row it shows.
			CView view = (CView) flipper.getCurrentView();
			if (view != null) {
				String url = view.getActionUrl();
				launchURL(url);
			}
			return true;
      }
      
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      	if (e1 == null || e2 == null) return false;
         // Rejects gestures that drift more than 250 px vertically, and then horizontal flings
         // slower than 200 px/s.
         if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;
         if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
            	// Right-to-left swipe: loads the next row into the following ring view.
            	int nextIndex = getNextIndex();
				GATrackingHelper.trackHomeSwipeImage();
            	prepareNextView(data.get(nextIndex), nextIndex);
               // The spinner shows only when swipeReady is false at this point.
               if (!swipeReady) {
            	   progress.setVisibility(View.VISIBLE);
               }
            	// Auto-flipping stops and any pending restart is cancelled before the fling
            	// animations replace the configured ones.
            	pauseFlipper();
               flipper.setInAnimation(flingAnim(1, 0));
               flipper.setOutAnimation(flingAnim(0,-1));
               // Both directions call showNext, because prepareNextView always loads the target
               // row into the view after the active one. Only the slide direction differs.
               flipper.showNext();
               setActiveIndexNext();
               setActiveImageView();
               resumeFlipper();
               //flip next
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
            	// Left-to-right swipe: loads the previous row, so with 3 rows and index 0 it loads
            	// row 2 and the index becomes 2.
            	int  prevIndex = getPrevIndex();
				GATrackingHelper.trackHomeSwipeImage();
            	prepareNextView(data.get(prevIndex), prevIndex);
            	if (!swipeReady) {
             	   progress.setVisibility(View.VISIBLE);
             	}
               pauseFlipper();
               flipper.setInAnimation(flingAnim(-1, 0));
               flipper.setOutAnimation(flingAnim(0, 1));
               flipper.showNext();
               setActiveIndexPrev();
               setActiveImageView();
               resumeFlipper();
               // flip prev
            }
         }
         return super.onFling(e1, e2, velocityX, velocityY);
      }
   }
   
   /**
    * Restores the configured animations and restarts auto-flipping, unless a newer fling has set
    * swipeAnimation again. The in-animation is set after startFlipping.
    */
   private Runnable resumeFlipping = new Runnable() {
		@Override
		public void run() {
			if (!swipeAnimation) {
				flipper.setAnimateFirstView(false);
				flipper.setOutAnimation(outAnim);
				flipper.startFlipping();
				flipper.setInAnimation(inAnim);
			}
		}
   };
   
   private void pauseFlipper() {
	   // Cancelling the callback means only the latest fling's five-second delay counts.
	   swipeAnimation = true;
	   flipper.stopFlipping();
	   handler.removeCallbacks(resumeFlipping);
   }
   
   private void resumeFlipper() {
	   // Preloads the row after the new active one and leaves the flipper without an in-animation
	   // until resumeFlipping runs five seconds later.
	   int nextIndex = getNextIndex();
	   prepareNextView(data.get(nextIndex), nextIndex);
	   flipper.setInAnimation(null);
	   handler.postDelayed(resumeFlipping, 5000);
   }

	private boolean centerCroppedImage() {
		// These two app_id values use fit-center and wrap-content height; every other id uses
		// center crop and match-parent height.
		return !"122623".equals(App.get().getString(R.string.app_id)) &&
				!"122644".equals(App.get().getString(R.string.app_id));
	}
}
