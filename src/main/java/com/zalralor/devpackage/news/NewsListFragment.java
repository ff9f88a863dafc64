/*
 * Shows one news category (official, buzz or twitter) as a paged list backed by the NewsModel held
 * by NewsActivity. Refresh and load-more ask the activity to fetch a page. refreshData then copies
 * that category's rows and total count from the model into the adapter and decides whether the
 * footer progress stays shown. Page state and flags are inherited from the paging base class. A
 * failed load posts the error runnable to the handler, which undoes a page step and clears both
 * refresh flags.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends AbstractRecyclerPagingFragment {
	
	public static final String TAG = NewsActivity.class.getName();
	
	private NewsListAdapter listAdapter;
	private NewsModel.NewsTypes newsType;
	private List<DataRow> items = new ArrayList<>();
	
	/**
	 * The arguments carry the category under "newsType", which onCreate reads back, and the title
	 * under "title".
	 */
	public static NewsListFragment newInstance(String title, NewsModel.NewsTypes newsType) {
		NewsListFragment newFragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsType", newsType);
		bundle.putString("title", title);
		newFragment.setArguments(bundle);
		
		return newFragment;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		detailController = "NewsDetailViewController";
		// This adapter is replaced by the one setupRecyclerView creates.
		listAdapter = new NewsListAdapter((NewsActivity)getActivity(), this);
	}

	/**
	 * Stops the pull-to-refresh spinner and clears only the flag of the operation that finished.
	 */
	public void setRefreshState(boolean onRefresh) {
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);

		if (onRefresh) isRefreshing = false;
		else isLoadingMore = false;
	}

	@Override
	protected void onLoadMore() {
		operationRunning(true);
		// The page is advanced before the request so the activity fetches the next page. The error
		// runnable steps it back if the request fails.
		currPage++;
		((NewsActivity)getActivity()).getNews(fragmentPos, false, currPage);
	}

	@Override
	protected void onRefreshData() {
		if (getActivity() instanceof NewsActivity) {
			((NewsActivity)getActivity()).getNews(fragmentPos, true, 1);
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshData(true);
	}
	
	protected void setupRecyclerView(RecyclerView recyclerView) {
		layoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
		// A fresh adapter gets the progress footer. progress then points at the footer's spinner,
		// which refreshData shows or hides.
		listAdapter = new NewsListAdapter((NewsActivity)getActivity(), this);
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);
		listAdapter.addFooter(footer);
		recyclerView.setAdapter(listAdapter);
		progress = footer.findViewById(R.id.load_more_progress);
		footer.findViewById(R.id.space).setVisibility(View.VISIBLE);

		setupOnScrollListener();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (extras != null) {
			newsType = (NewsModel.NewsTypes)extras.getSerializable("newsType");
			commentType = newsType.toString();
		}
	}
	
	public RecyclerView.Adapter getAdapter() {
		return listAdapter;
	}
	
	void refreshData(boolean resetPage) {
		
		// Returns early when the fragment is detached, because the model is reached through the
		// activity.
		if (getActivity() == null) return;

		NewsModel model = ((NewsActivity)getActivity()).getNewsModel();
		
		if (resetPage) currPage = 1;
		items.clear();
		if (model != null)
			items.addAll(model.getNews(newsType));

		rowsCount = model != null ? model.getNewsCount(newsType) : 0;
		// Pages hold 50 rows, so 120 rows give 120/50+1 = 3 pages.
		pageCount = (rowsCount / 50) + 1;

		// More pages remain only when there are several pages, the current page isn't the last,
		// the adapter holds under 1000 items and the count is nonzero. With 3 pages, page 1 keeps
		// the footer and page 3 ends loading.
		boolean doneLoading = (pageCount > 1 && currPage != pageCount && listAdapter.getItemCount() < 1000
			&& rowsCount != 0) ? false : true;

		listAdapter.setItems(items, !doneLoading, currPage);
		progress.setVisibility(doneLoading ? View.GONE : View.VISIBLE);

		operationRunning(false);
		onDataLoadedSuccessfully(resetPage);
		initialized = true;
	}

	private Runnable error = new Runnable() {	
		public void run() {
			operationRunning(false);
			// Undoes the increment from onLoadMore so the next scroll asks for the same page
			// again.
			if (isLoadingMore && currPage > 1) currPage--;
			// Both calls run because the failed request may have been a refresh or a load-more.
			setRefreshState(true);
			setRefreshState(false);
	    }   
	};
		
	public void onDataLoadedSuccessfully(boolean onRefresh) {
		setRefreshState(onRefresh);
	}
		
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
    private void operationRunning(boolean show) {
    	// The progress view is driven from here only before the first load finishes.
    	if (!initialized)
    		progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
	
	String getTitleString() {
		return title;
	}
}
