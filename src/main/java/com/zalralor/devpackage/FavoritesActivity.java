/*
 * Loads the user's favorites from a service URL and shows them in a vertical list, or an
 * empty-state message when there are none. onStart asks DataAccess for fresh data, and DataAccess
 * calls back onDataReady or onDataError. Those callbacks post the dataReady or error runnable to
 * the handler, which makes the view updates. dataReady copies the model rows into the shared items
 * list, flags each row as a favorite in preferences and hands the list to FavoritesListAdapter. A
 * tap on a row comes back as viewFavorite with the row's position, which indexes that same list.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows User favorite selections 
 * 
 */
public class FavoritesActivity extends BaseActivity implements FavoritesListAdapter.ItemClickListener {
	public static final String TAG = FavoritesActivity.class.getName();
	
	private FavoritesModel favoritesModel;
	/**
	 * Refilled in place and given by reference to the adapter, so a position from the adapter
	 * indexes the row it displays.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private FavoritesListAdapter listAdapter;
	private RelativeLayout progress;
	/**
	 * Runs on the handler after onDataReady stores the model in data, and replaces the rows.
	 * Setting initialized last stops later loads from toggling the large progress view.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {	
		public void execute() {
			favoritesModel = (FavoritesModel)data;
			items.clear();
			items.addAll(favoritesModel.getData());

			putFavoritesInSharedPreferences(items);
			
			if (Utils.isEmpty(items))
				showEmptyView();
			else 
				hideEmptyView();
			
			listAdapter.setItems(items);
			operationRunning(false);
			
			initialized = true;
		}
	};
	/**
	 * Posted on load failure. After a successful load the adapter holds this activity's items
	 * list, so clearItems empties items too.
	 */
	private StateCheckRunnable error = new StateCheckRunnable() {
		public void execute() {
			operationRunning(false);
			listAdapter.clearItems();
			showEmptyView();
		}
	};
	
	private RelativeLayout emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);

		GATrackingHelper.trackScreen(GAScreen.FAVORITES);
		configToolBar(Utils.isEmpty(title) ? getString(R.string.favorites) : title);
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		ViewBuilder.windowBackground(findViewById(R.id.content));

		// List Adapter
		listAdapter = new FavoritesListAdapter(this);

		// recycler view
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reloads favorites and skips any cached
		// copy.
		getFavorites(true);
	}
	
	private void getFavorites(boolean forceFresh) {
		operationRunning(true);
		hideEmptyView();
		
		serviceUrl = confMan.getFavoritesUrl("index", null);
		if (forceFresh)
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FAVORITES, this);
		else
			DataAccess.newInstance().getData(serviceUrl, AppSections.FAVORITES, this);
	}
	
	/**
	 * Only loads before initialized is set show or hide the large progress view, and later reloads
	 * run without it.
	 */
	private void operationRunning(boolean isOn) {
		if (!initialized)
			progress.setVisibility(isOn ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Looks up the views and sets texts and colors only on first use. Later calls only make the
	 * container visible again.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = (RelativeLayout)findViewById(R.id.container);
			
			ThemeManager tm = ThemeManager.get();
			int txtColor = tm.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(getString(R.string.empty_favorites_title));
			title.setTextColor(txtColor);
			
			TextView body = (TextView)findViewById(R.id.body);
			body.setText(getString(R.string.empty_favorites_body));
			body.setTextColor(txtColor);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyView() {
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Disables both runnables before teardown, since a data callback may still post them after
		// this point.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}
	
	@Override
	public void viewFavorite(int position) {
		GATrackingHelper.trackFavoritesSelectItem();
		DataRow item = items.get(position);
		String id = item.getValue(R.string.K_ID);
		String ctid = item.getValue(R.string.K_CONTENT_GUID);
		String type = item.getValue(R.string.K_TYPE);
		String controller = item.getValue(R.string.K_CONTROLLER);
		String title = item.getValue(R.string.K_BODY);
		String showId = item.getValue(R.string.SHOW_ID);

		// Rows without a controller open nothing. A content GUID replaces the ID in the URL: an ID
		// of 12 with a GUID of abc builds the URL with abc.
		if (!Utils.isEmpty(controller)) {
			if (!Utils.isEmpty(ctid)) {
				id = ctid;
			}

			String url = UrlUtils.buildMoroUrl(controller, categoryId, id, type, showId);
			new LaunchActionHelper(this, url, AppSections.FAVORITES, title).run();
		}
	}
	
	/**
	 * For each row, sets true under prefix, controller and GUID joined by underscores. For
	 * example, controller video with GUID abc gives favortie_video_abc. No flag is cleared here.
	 */
	public void putFavoritesInSharedPreferences(List<DataRow> items) {
		if(items != null && !items.isEmpty()) {
			for(DataRow item : items) {
				String ctid = item.getValue(R.string.K_CONTENT_GUID);
				String prefKey = Strings.build("favortie", "_", item.getValue(R.string.K_CONTROLLER), "_", ctid);
				boolean isFav = prefMan.getBoolean(prefKey);
				if(!isFav) {
					prefMan.setBoolean(prefKey, true) ;
				}
			}
		}
	}


}
