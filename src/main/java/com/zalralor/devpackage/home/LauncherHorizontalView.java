/*
 * Builds a horizontally paged grid of launcher buttons from the configured tab list and snaps
 * scrolling to whole pages. init() reads the screen size and launcher config (insets, background,
 * columns, rows), works out the page and filler-cell counts, then builds the grid at once through
 * buttonSetup. A touch listener feeds each event to a GestureDetector, whose callbacks leave swipe
 * direction and fling speed in fields. On release the listener picks a page from those fields or
 * from the scroll offset, smooth-scrolls there and updates the PageControl. setPageControl reads
 * numPages, so it needs init() first.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnGestureAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;
import com.zalralor.views.PageControl;

import java.util.List;

/**
 * Horizontally paged grid of launcher buttons.
 */
public class LauncherHorizontalView extends HorizontalScrollView {

	public static final String TAG = LauncherHorizontalView.class.getName();

	private static final int DEFAULT_ROWS = 2;
	private static final int DEFAULT_COLS = 3;
	/**
	 * Fling speed, as the absolute pixels per second saved by onFling, at or above which a release
	 * moves exactly one page in the swipe direction instead of snapping to the nearest page.
	 */
	private static final float VELOCITY_CRITICAL_POINT = 350f;

	private static final int DIRECTION_NONE = 0;
	/**
	 * Positive onScroll distance means the finger moved left, which advances to the next page.
	 */
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT= -1;

	private int cols = DEFAULT_COLS;
	private int rows = 3;
	private int totalNumButtons;
	/**
	 * Empty cells added after the real tabs when the last page's remainder is under one row.
	 */
	private int numAdditionalButtons;
	private int buttonHeight;
	private int wrap = LayoutParams.WRAP_CONTENT;

	private int displayWidth;
	/**
	 * Scroll offset captured on release; read by both the touch listener and onScroll.
	 */
	private int scrollX;
	/**
	 * Zero-based current page, kept within 0 to numPages - 1 by the touch listener.
	 */
	private int page = 0;
	private int direction;
	private int numPages;
	private int pageNumButtons;

	private float velocity;
	private Activity activity;
	private GestureDetector mGestureDetector;
	private PageControl mPageControl;
	private DataRow launcherData;

	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated with an Activity context, or this cast throws.
		activity = (Activity) context;

	}


	/**
	 * Must run once before the view is shown: it builds the grid, installs the touch listener and
	 * needs recent_activities_icon in the activity's layout.
	 */
	void init() {
		//DOES: fling to the next page
        //USAGE: attach to horizontalScrollView
		mGestureDetector = new GestureDetector(new OnGestureAdapter() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				if(distanceX > 0) {
					direction = DIRECTION_LEFT;
				}
				else if (distanceX < 0) {
					direction = DIRECTION_RIGHT;
				}
				else {
					direction = DIRECTION_NONE;
				}


				//If page is dirty
				if(e2.getAction() == MotionEvent.ACTION_UP) {
					// Rounds to the nearest page: width 1080 and scrollX 600 give (600 + 540) /
					// 1080 = 1.
					int newPage = (scrollX + (displayWidth/2)) / displayWidth;

					if(page != newPage) {
						L.w(TAG, "FLINGING WITH 2500");
						fling(2500);
					}
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// Only the magnitude is kept; direction comes from onScroll.
				velocity = Math.abs(velocityX);

				return false;//BE VERY CAREFUL OF OVERRIDING THIS
			}
		});

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);

		WindowManager wm = (WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;

		// Page width is the shorter screen side and height the longer one, whatever the current
		// orientation.
		if (width < height) {
		    displayWidth 	= width;
		    height = height;
		}
		else {
		    displayWidth 	= height;
		    height = width;
		}

		ConfigManager confMan	= ConfigManager.get();
		launcherData			= confMan.getData(R.string.K_LAUNCHER_DATA);
		List<DataRow> tabData   = confMan.getTabData();

		int insetTop = 0;
		int insetBottom = 0;

		if (launcherData != null) {
			 insetTop = launcherData.getInt(R.string.INSET_TOP);
			 insetBottom = launcherData.getInt(R.string.INSET_BOTTOM);
		}

		Point insetPoint = Utils.deviceSizeConversion(new Point(insetTop, insetBottom));
		insetTop = Utils.pix(insetPoint.x);
		insetBottom = Utils.pix(insetPoint.y);
		setPadding(0, insetTop, 0, insetBottom);

		int backgroundColor = 0;

		if (launcherData != null) {
			backgroundColor = launcherData.getInt(R.string.GRID_BACK_RGBA);
		}

		// A configured -1 leaves the background alone; with no launcher data the value 0 is
		// applied.
		if (backgroundColor != -1) setBackgroundColor(backgroundColor);

		cols = DEFAULT_COLS;

		// Columns and rows come from config when present and must be positive, since
		// pageNumButtons divides below.
		if (launcherData != null) cols = launcherData.getInt(R.string.COLUMNS);

		rows = DEFAULT_ROWS;

		if (launcherData != null) rows = launcherData.getInt(R.string.ROWS);

		if(confMan.isScaleHomeButtonEnabled()) {
			// Without scaling, buttonHeight stays 0. Example: height 1920, insets 100 and 100,
			// rows 2 give 860.
			buttonHeight = (height - insetTop - insetBottom) / rows;
		}

		pageNumButtons 		= cols * rows;
		totalNumButtons 	= tabData.size();

		// Example: 8 tabs on a 3 by 2 grid give 6 per page, 2 pages, remainder 2, so 1 filler and
		// 9 cells in all.
		numPages = (int) Math.ceil((double)totalNumButtons / pageNumButtons);
		int remainder = totalNumButtons % pageNumButtons;

		if (remainder < cols) numAdditionalButtons = cols - remainder;

		totalNumButtons += numAdditionalButtons;
		// Runs after the counts above, which the grid build reads.
		checkBackgroundsForUniques();

		setOnTouchListener(new OnViewTouchListener());

		FontIcon ai = (FontIcon) activity.findViewById(R.id.recent_activities_icon);
		int visibility = View.VISIBLE;

		// The feed icon is hidden when the feed is disabled or the "app_enabled" preference is
		// false.
		if(!confMan.isActivityFeedEnabled() || !PreferenceManager.get().getBoolean("app_enabled", true)) {
			visibility = View.GONE;
		}
		ai.setVisibility(visibility);
	}

	/**
	 * Puts every page, each displayWidth wide and holding an inflated table, side by side in one
	 * LinearLayout.
	 */
	private Runnable buttonSetup = new Runnable() {

		@Override
        public void run() {

			L.i(TAG, "Executing button setup");
			LinearLayout ll = new LinearLayout(activity);
			LayoutParams pageParams = new FrameLayout.LayoutParams(wrap, wrap);

			int counter;
			ll.setLayoutParams(pageParams);

			for (int p = 0; p < numPages; p++) {

				RelativeLayout relativeLayout = new RelativeLayout(activity);
				relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, wrap));
				TableLayout t = (TableLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_grid, relativeLayout, false);
				t.setShrinkAllColumns(true);

				TableRow r;
				// First absolute tab index on page p.
				counter = p *  pageNumButtons;
				r = new TableRow(activity);
				LauncherButton b;
				List<DataRow> tabData   = ConfigManager.get().getTabData();

				for (int i = counter; i < pageNumButtons + counter; ++i) {

					b = new LauncherButton(activity, buttonHeight);

					//Get content
					if (i < totalNumButtons - numAdditionalButtons) {

						DataRow tabItem			= tabData.get(i);

						if (i < tabData.size()) {
							// The listener gets the absolute index and reads the same tab list
							// with it.
							b.setOnClickListener(new OnLauncherClickListener(activity, i));
				            b.init(tabItem);
						}
						else {
							b.addContainer();
						}
					}
					else {
						b.addContainer();
					}

					r.addView(b);

					// Closes a row after every cols cells; pages start on multiples of cols, so
					// rows line up per page.
					if ((i + 1) % cols == 0) {

						t.addView(r);
						r = new TableRow(activity);
					}
				}//end for

				t.addView(r);
				relativeLayout.addView(t);
				ll.addView(relativeLayout);
			}//end for

			// The LinearLayout becomes the scroll view's single child.
			addView(ll);
		}
	};

	//Calls buttonSetup Runnable
    private void checkBackgroundsForUniques() {
    	buttonSetup.run();
	}

    void setPageControl(PageControl pageControl) {

		// With one page the control is not kept, so swipes neither update it nor are tracked.
		if (numPages > 1) {
			mPageControl = pageControl;
			pageControl.setPageCount(numPages);
			pageControl.setCurrentPage(page);
		}
	}

	private class OnViewTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {


			// Reset per event so only a fling reported for this event counts on release.
			velocity = 0f;
			mGestureDetector.onTouchEvent(event);

			// Returning true on release consumes it, so the scroll view's own release handling
			// does not run.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				scrollX = getScrollX();

	            if (velocity >= VELOCITY_CRITICAL_POINT) {

	            	if(direction == DIRECTION_LEFT) {
	            		page = (page < numPages - 1) ? page+1 : page;
	            	}
	            	else if(direction == DIRECTION_RIGHT) {
	            		page = (page > 0) ? page-1 : page;
	            	}
	            }
	            else {
	            	int chosenPage = (scrollX + (displayWidth/2)) / displayWidth;

	            	if(page != chosenPage) {
	            		page = (scrollX + (displayWidth/2)) / displayWidth;
	            	}
	            }

	            // Page 2 at width 1080 scrolls to 2160.
	            smoothScrollTo(page * displayWidth, 0);

	            if (mPageControl != null) {
	            	GATrackingHelper.trackHomeSwipeMenu();
	            	mPageControl.setCurrentPage(page);
	            }
				return true;
			}
			return false;
		}
	}
}
