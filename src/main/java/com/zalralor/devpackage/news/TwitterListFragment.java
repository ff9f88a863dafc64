/*
 * Shows the twitter news list inside NewsActivity, pulling rows from the activity's NewsModel into
 * TwitterListAdapter. The activity drives loading: onLoadMore and onRefreshData ask
 * NewsActivity.getNews for a page. refreshData then copies the model's tweets into the adapter and
 * recomputes the page count. The instance is retained across configuration changes, so items and
 * counters survive while onAttach builds a new adapter for each new activity.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class TwitterListFragment extends AbstractListFragment{
	public static final String TAG = TwitterListFragment.class.getName();

	private TwitterListAdapter listAdapter;
	private int rowsCount = 0, pageCount = 0;
	private NewsModel.TwitterTypes twitterType = NewsModel.TwitterTypes.all;

	private final List<DataRow> items = new ArrayList<DataRow>();

	private Runnable error = new Runnable() {
		@Override public void run() {
			operationRunning(false);
		}
	};


	public static TwitterListFragment newInstance(final String title, final NewsModel.NewsTypes type){
		TwitterListFragment tlf = new TwitterListFragment();
		Bundle b = new Bundle();
		b.putSerializable("newsType", type);
		b.putString("title", title);
		tlf.setArguments(b);

		return tlf;

	}

	@Override public void onCreate(Bundle savedInstanceState) {
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		twitterType = NewsModel.TwitterTypes.all;
		listAdapter = new TwitterListAdapter(getActivity());
		setListAdapter(listAdapter);
	}

	@Override
	protected void onLoadMore() {
		// currPage is incremented before the request, so the next page is asked for, and setItems
		// will append rather than clear once the data arrives.
		operationRunning(true);
		((NewsActivity)getActivity()).getNews(fragmentPos, false, ++currPage);
	}

	@Override
	protected void onRefreshData() {
		if (getActivity() instanceof NewsActivity)
			((NewsActivity)getActivity()).getNews(fragmentPos, true, 1);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lv = getListView();
		lv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		refreshData(true);

		// pageCount was just set by refreshData, so the load-more footer is added only when the
		// model reports 50 or more rows.
		if (pageCount > 1)
			addLoadMoreFooter();

		lv = ViewBuilder.listView(lv, listAdapter, null);
	}

	void refreshData(boolean refresh){
		if (getActivity() == null) {	// Fragment not yet added to Activity
			return;
		}
		NewsModel model = ((NewsActivity)getActivity()).getNewsModel();
		items.clear();
		items.addAll(model.getTwitterNews(twitterType));

		listAdapter.setItems(items, currPage);

		rowsCount = model.getNewsCount(NewsModel.NewsTypes.twitter);
		// Pages hold 50 rows and a partial page still counts. For example, 120 rows gives 120/50 +
		// 1 = 3 and 0 rows gives 1, while 100 rows also gives 3.
		pageCount = rowsCount/50 + 1;

		operationRunning(false);
		onDataLoadedSuccessfully(refresh);
		
		initialized = true;
	}

	private void operationRunning(boolean show){
		// Once the first refreshData sets initialized, the spinner is left alone, so later loads
		// and errors neither show nor hide it.
		if(!initialized)
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDataError(Exception ex) {
		// The progress reset goes through handler rather than touching the view directly from this
		// callback.
		handler.post(error);
	}

	@Override
	protected String getShareType() {
		return "tweet";
	}
}
