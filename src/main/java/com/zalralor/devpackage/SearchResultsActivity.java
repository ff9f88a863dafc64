/*
 * A search screen: a SearchView in the toolbar replaces the title, and submitting a query fetches
 * results through DataAccess with this activity as the callback. onDataReady and onDataError hand
 * off to handler-posted runnables, which fill or clear the shared results list and hide the
 * progress view. results is both the adapter's content and the lookup used by onItemClick, so
 * tapped rows are mapped back to data by position. The screen starts with an empty query, which
 * only sets the title and hides progress.
 */
package com.zalralor.devpackage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = SearchResultsActivity.class.getName();

	private RelativeLayout progress;
	private SearchView search;
	private TextView titleView;

	private SearchResultsListAdapter listAdapter;
	/**
	 * Shared between the adapter, the click handler and both runnables; emptied before each new
	 * query and appended to when data arrives.
	 */
	private List<DataRow> results = new ArrayList<>();

	private DataReadyRunnable resultsReady = new DataReadyRunnable() {
		public void execute() {
			// Appends rather than replaces, relying on getSearchResults having cleared the list
			// before the request.
			SearchModel data = (SearchModel) this.data;
			results.addAll(data.getData());
			// An ad is requested only when there is at least one result.
			if (!Utils.isEmpty(results)) {
				listAdapter.setItems(results);

				//ADS
				requestAd();
			}
			else {
				MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
			}
			progress.setVisibility(View.GONE);
		}
	};

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			// Empties the shared list on failure; the adapter is not touched here.
			results.clear();
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.no_search_results, Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);

		initAdNetwork();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		findViewById(R.id.container).setVisibility(View.GONE);

		listAdapter = new SearchResultsListAdapter(this);
		ListView list = (ListView) findViewById(android.R.id.list);
		ViewBuilder.listViewWithoutDivider(list, listAdapter, this);

		// An empty query sends no request; it only sets the toolbar title to the search label and
		// hides progress.
		getSearchResults("");
		setSearchView();

		// Pull-to-refresh is turned off; results are only fetched when a query is submitted.
		findViewById(R.id.swipe_refresh_layout).setEnabled(false);
	}

	@Override
	protected TextView getTitleTextView() {
		if (toolbar != null) {
			return (TextView) toolbar.findViewById(R.id.toolbar_title);
		}
		else {
			return null;
		}
	}

	public void setSearchView() {
		// Either early return leaves the toolbar title visible and no search listeners attached.
		if (toolbar == null) {
			return;
		}
		search = (SearchView) toolbar.findViewById(R.id.search_view);
		if (search == null) {
			return;
		}

		titleView = getTitleTextView();
		titleView.setVisibility(View.GONE);

		search.setVisibility(View.VISIBLE);
		search.setQueryHint(getString(R.string.search));
		// Expands the field at once so it is ready for typing, rather than showing only the search
		// icon.
		search.setIconified(false);

		ViewGroup.LayoutParams searchViewLayout = search.getLayoutParams();
		searchViewLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;

		search.setLayoutParams(searchViewLayout);

		int textColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
		int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

		SearchViewFormatter searchViewFormatter = new SearchViewFormatter()
				.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
				.setInsideSearchIconVisible(false)
				.setSearchTextColorResource(textColor)
				.setSearchHintColorResource(Color.argb(126, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
				.setSearchCloseColorResource(iconColor)
				.setSearchIconOutsideColorResource(iconColor)
				.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchViewFormatter.format(search);

		search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					ViewBuilder.showSoftKeyboard(search);
				}
			}
		});

		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				getSearchResults(text);
				// Returning false also lets the SearchView run its default submit handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				if (TextUtils.isEmpty(text)) {
					// Clearing the text empties only the adapter; the results list keeps its rows
					// until the next query is submitted.
					listAdapter.clearItems();
				}
				return false;
			}
		});

		// Handles the close button image click event
		search.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// The close button leaves the screen rather than just collapsing the search field.
				finish();
				return false;
			}
		});

	}

	private void getSearchResults(String searchQuery) {
		// For the query "jazz" the toolbar shows "jazz"; for an empty query it shows the search
		// label.
		title = Utils.isEmpty(searchQuery) ? getString(R.string.search) : searchQuery;
		configToolBar(title);
		// The previous rows are removed from the list before the new request loads.
		if (!results.isEmpty()) {
			results.clear();
			listAdapter.setItems(results);
		}
		if (!TextUtils.isEmpty(searchQuery)) {
			progress.setVisibility(View.VISIBLE);
			// The URL is kept in the inherited serviceUrl field as well as being passed to
			// DataAccess.
			serviceUrl = confMan.getSearchUrl(searchQuery, null);
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.SEARCH_RESULTS, this);
		}
		else{
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes results directly, so this depends on the adapter showing that same list
		// in the same order.
		DataRow row = results.get(position);
		String guid = row.getValue(R.string.K_GUID);
		String type = row.getValue(R.string.K_TYPE);
		String ctrl = row.getValue(R.string.K_CONTROLLER);

		// Rows without a controller value do nothing when tapped.
		if (!Utils.isEmpty(ctrl)) {
			String url = UrlUtils.buildMoroUrl(ctrl, categoryId, guid, type);
			new LaunchActionHelper(this, url, AppSections.SEARCH_RESULTS).run();
		}
	}

	public void onDataError(Exception e) {
		// Both callbacks only post to the handler, so all view changes happen inside the posted
		// runnables.
		handler.post(error);
	}

	public void onDataReady(Object o) {
		resultsReady.setData(o);
		handler.post(resultsReady);
	}

	@Override
	protected void onDestroy() {
		// Both runnables are disabled before teardown so that responses arriving later are meant
		// to skip their view updates.
		resultsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
}
