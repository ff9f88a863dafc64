/*
 * Base list screen that loads data in pages, with pull-to-refresh and load-more on scroll.
 * onAttach reads the category id and title from the arguments, and onCreateView inflates the list
 * layout and routes swipe gestures to onRefreshData. addLoadMoreFooter, which needs lv to be set
 * first, calls onLoadMore when the user reaches the bottom. Subclasses fetch data in those hooks
 * and report the outcome through onDataLoadedSuccessfully or showErrorLoadingData, which clear
 * isRefreshing or isLoadingMore so the next request can start. The data-listener and list
 * callbacks are empty hooks for subclasses to override.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.turfpath.app_23335.R;

public abstract class AbstractListFragment extends ListFragment implements OnDataReadyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	protected PreferenceManager prefMan;
	protected ConfigManager confMan;
	protected String serviceUrl;
	protected String commentType = "";
	protected String categoryId;
	protected String detailController;
	protected String title;
	protected ListView lv;
	protected View view;
	protected View footerView;
	protected RelativeLayout progress;
	protected boolean initialized;
	protected Bundle extras;
	protected boolean contextMenuEnabled;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected boolean zeroRecords;

	protected Drawable listDivider;
	protected Context context;
	protected Handler handler = new Handler();
	
	/**
	 * Page counter for paged loading; it starts at 1 and is not changed in this class.
	 */
	protected int currPage = 1;

	protected boolean isRefreshing = false;

	protected boolean isPaused;

	/**
	 * Set when a load-more request starts and cleared by setRefreshState(false); while it is true
	 * the scroll listener does not call onLoadMore again.
	 */
	protected boolean isLoadingMore = false;

	/**
	 * Hides the large progress view; it is enabled in onCreateView and disabled in onDestroyView,
	 * so its enabled state follows the lifetime of the fragment's view.
	 */
	protected StateCheckRunnable hideProgress;

	/**
	 * True while the last row of the list, the footer once it has been added, is on screen; the
	 * load-more listener updates it on every scroll event and showErrorLoadingData reads it.
	 */
	protected boolean listEnd = false;

	/**
	 * -1 means no position has been recorded yet; initFragmentPos fills it from the hosting
	 * activity.
	 */
	protected int fragmentPos = -1;

	public AbstractListFragment() {
		this.prefMan = PreferenceManager.get();
		this.zeroRecords = false;
		
		// Below is to check if the user still on this fragment and not move pass.
		this.hideProgress = new StateCheckRunnable() {
			@Override
			public void execute() {
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// disable menu from fragment
		setHasOptionsMenu(false);

		context = App.get();
		confMan = ConfigManager.get();

		// read data from arguments.
		extras = getArguments();
		if (extras != null) {
			categoryId = extras.getString("mCategoryId");
			title = extras.getString("title");
		}
		// Both cases fall back to category "0": no arguments at all, or arguments without the key.
		if (categoryId == null) {
			categoryId = "0";
		}

		listDivider = ThemeManager.FACTORY.newDividerHorizontal();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list, container, false);
		progress = view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);

		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefreshing is set before onRefreshData runs and stays true until
				// setRefreshState(true) is called.
				isRefreshing = true;
				initFragmentPos();
				onRefreshData();
			}
		});
		this.hideProgress.setEnabled(true);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		this.hideProgress.setEnabled(false);
		super.onDestroyView();
	}

	protected void onRefreshData() {
		// optional
	}

	/**
	 * Stores the active fragment position of the hosting activity, once.
	 */
	public void initFragmentPos() {
		// Only the first successful call records a value. Hosts other than these two activities
		// leave -1, so later calls try again.
		if(fragmentPos == -1){
			if (getActivity() instanceof NewsActivity) {
				fragmentPos = ((NewsActivity)getActivity()).getActiveFragmentPosition();
			}else if (getActivity() instanceof RecentActivitiesListActivity){
				fragmentPos = ((RecentActivitiesListActivity)getActivity()).getActiveFragmentPosition();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPaused is true from onPause until the next onResume.
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	/**
	 * Requires lv to be assigned first. The footer is added as a non-selectable row, and the
	 * listener set below replaces any scroll listener already on lv, including this fragment's own
	 * onScroll.
	 */
	protected void addLoadMoreFooter(){
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, null);
		lv.addFooterView(footerView, null, false);
		final AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {
			private int topOffset;
			private int firstVisiblePosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// do nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem
				// 15 and 6 rows visible, 15 + 6 = 21, so the bottom has been reached. A count of
				// 1, the footer alone, is ignored.
				if(totalItemCount > 1 && firstVisibleItem + visibleItemCount == totalItemCount){// listview is scrolled to bottom
					listEnd = true;
					if (!isLoadingMore) {
						// Skips the load when the list has not moved further down since the last
						// load: the first visible position is not past the stored one and its top
						// sits lower than the stored offset. Both stored values start at 0.
						if (lv.getFirstVisiblePosition() <= firstVisiblePosition
								&& lv.getChildAt(0).getTop() > topOffset) {
							L.e("test", "not in the bottom! -> return ");
							return; // make sure user scrolled to the bottom
						}
			            // Remember the position of the item at position zero
			            topOffset = lv.getChildAt(0).getTop();
			            firstVisiblePosition = lv.getFirstVisiblePosition();

			            // Set before onLoadMore so that more scroll events at the bottom do
			            // nothing until setRefreshState(false) is called.
			            isLoadingMore = true;
			            
			            initFragmentPos();
			            onLoadMore();
					}
				}else{
					listEnd = false;
				}
			}
		};
		lv.setOnScrollListener(loadMoreScrollListener);
	}

	protected void onLoadMore() {
		// optional
	}

	@Override
	public void onDataReady(Object obj) {
		// optional
	}

	@Override
	public void onDataReady(Object obj, String returnDetail) {
		// optional
	}

	@Override
	public void onDataReady(Object obj, String returnDetail, Object paramObj) {
		// optional
	}

	@Override
	public void onDataError(Exception e) {
		// optional
	}

	@Override
	public void onDataError(Exception e, String returnDetail) {
		// optional
	}

	@Override
	public void onDataError(Exception e, String returnDetail, Object o) {
		// optional
	}

	public void onDataLoadedSuccessfully(boolean isRefresh) {
		// Pass true for the result of a refresh and false for the result of a load-more.
		setRefreshState(isRefresh);
	}

	public void setRefreshState(boolean isRefresh){
		if(swipeRefreshLayout != null){
			// The swipe spinner stops in both cases, but only the matching flag is cleared; a
			// load-more result reported with true leaves isLoadingMore set, and the scroll
			// listener then makes no further loads.
			swipeRefreshLayout.setRefreshing(false);
		}
		if(isRefresh){
			isRefreshing = false;
		}else{
			isLoadingMore = false;
		}
	}

	public void showErrorLoadingData(boolean isRefresh){
		// Applies only when the failed request was a load-more and the footer is still on screen.
		if(initialized && isLoadingMore && listEnd){
			// scroll the list up by the footer's height so the loading footer goes out of view
			lv.post(new Runnable() {
			      @Override
			      public void run() {
			          View v = lv.getChildAt(0);
			          // The first child is placed at its current top plus the footer height, which
			          // moves the content down. Example: top -30 and footer 60 put the row at 30,
			          // so the list scrolls up by 60 pixels.
			          int pixelsTillEmptyListView = v.getTop() + footerView.getHeight();
			          lv.smoothScrollToPositionFromTop(lv.getFirstVisiblePosition(), pixelsTillEmptyListView);
			      }
			});
		}
		setRefreshState(isRefresh);
		// zeroRecords suppresses the toast for one error only and is reset here.
		if(zeroRecords){
			zeroRecords = false;
			return;
		}
		// The retry toast appears only when the network is up.
		if(Utils.isNetworkUp()){//read network settings
			MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
		}
	}

	protected String getShareType() {
		return "";
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing to do here
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// nothing to do here
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// nothing to do here
	}

}
