/*
 * Shows a searchable list of locations for an optional category and lets the user switch to the
 * map screen. onCreate may hand off straight to LocationsMapActivity; otherwise it wires the
 * toolbar, progress view and adapter, then getLocations fetches rows through DataAccess. Results
 * arrive in onDataReady or onDataError, which post locationsReady, empty or error on handler, and
 * those runnables update the shared locations list and the adapter together. A search reruns the
 * same fetch with a query string, debounced while the user types.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class LocationsListActivity extends BaseActivity {

	public static final String TAG = LocationsListActivity.class.getName();
	private ImageView imageView;
	private String imageUrl;
	/**
	 * Rows currently held by the adapter; getLocations reposts these instead of fetching again
	 * when the list is non-empty.
	 */
	private List<DataRow> locations = new ArrayList<>();
	private LocationsRecyclerViewAdapter locationsRecyclerViewAdapter;
	private RelativeLayout progress;
	/**
	 * Set when a load ends with rows or with an error; the map toggle acts only while it is true.
	 */
	private Boolean isLoaded = false;
	private SearchView search;

	/**
	 * Posted when a fetch returns no rows: clears the list and shows a short no-data toast, and
	 * unlike error it leaves isLoaded unchanged.
	 */
	private Runnable empty = new Runnable() {
        @Override
        public void run() {
        	progress.setVisibility(View.GONE);
        	locations.clear();
        	locationsRecyclerViewAdapter.setItems(locations);
        	locationsRecyclerViewAdapter.notifyDataSetChanged();
        	MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
        }
    };

    private DataReadyRunnable locationsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			isLoaded = true;
			// data is whatever setData stored, either the list from onDataReady or the cached list
			// from getLocations, and the same list reference goes to the adapter.
			locations = (List<DataRow>) data;
			progress.setVisibility(View.GONE);
			locationsRecyclerViewAdapter.setItems(locations);
			locationsRecyclerViewAdapter.notifyDataSetChanged();
			initialized = true;
			requestAd();
		}
	};

	private final StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			isLoaded = true;
			progress.setVisibility(View.GONE);
			locations.clear();

			locationsRecyclerViewAdapter.setItems(locations);
			locationsRecyclerViewAdapter.notifyDataSetChanged();
		}
	};



	/**
	 * Runs a delayed search with the query text stored by setData; onQueryTextChange schedules it.
	 */
	private DataReadyRunnable searchRunnable = new DataReadyRunnable() {
		@Override
		public void execute() {
			String query = (String) data;
			searchLocation(query);
		}
	};

	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the flag before launching means a second tap during the same load starts no
			// second map screen.
			if (isLoaded) {
				isLoaded = false;
				Intent intent = new Intent(context, LocationsMapActivity.class);
				intent.putExtras(new Bundle());
				intent.putExtra("title", title);
				if (!Utils.isEmpty(imageUrl)) {
					intent.putExtra("image_url", imageUrl);
				}
				if (!Utils.isEmpty(categoryId)) {
					intent.putExtra("mCategoryId", categoryId);
				}
				startActivity(intent);
				// The list screen finishes, so the map screen replaces it rather than stacking on
				// it.
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATrackingHelper.trackScreen(GAScreen.LOCATIONS);

		// Opens the map first when the configured default view is set and is anything other than
		// "list"; the fromMap extra keeps a map screen that sends the user back here from bouncing
		// them straight back to the map.
		if(!Utils.isEmpty(confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT)) && !confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT).equals("list") &&
				!getIntent().getBooleanExtra("fromMap", false)){
			Intent mapIntent = new Intent(context, LocationsMapActivity.class);
			mapIntent.putExtras(getIntent().getExtras());
			startActivity(mapIntent);
			finish();
		}
		setContentView(R.layout.activity_locations_list);

		// Optional header image URL; loadTopImage loads it only when non-empty.
		imageUrl = extras.getString("image_url");
		configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
		addFontIconToToolBar(R.string.ic_map_style).setOnClickListener(new OnToggleClickListener());
		addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchView();
			}
		});
		initAdNetwork();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		imageView = findViewById(R.id.image_view);
		RecyclerView locationRecyclerView = findViewById(R.id.recycle_view);
		locationsRecyclerViewAdapter = new LocationsRecyclerViewAdapter(this);
		locationRecyclerView.setAdapter(locationsRecyclerViewAdapter);
		locationRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		getLocations();
		loadTopImage();
	}

	public void setSearchView(){
		if (toolbar == null) {
			return;
		}

		search = (SearchView) toolbar.findViewById(R.id.search_view);

		if (search == null) {
			return;
		}

		search.setVisibility(View.VISIBLE);
		search.setQueryHint(getString(R.string.search));
		search.setIconified(false);
		ViewGroup.LayoutParams params = search.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		search.setLayoutParams(params);
		int titleColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
		int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
		SearchViewFormatter formatter = new SearchViewFormatter();
		// The hint colour is the title colour at alpha 126 of 255, roughly half opacity, so the
		// hint reads fainter than typed text.
		formatter
				.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
				.setInsideSearchIconVisible(false)
				.setSearchTextColorResource(titleColor)
				.setSearchHintColorResource(Color.argb(126,
						Color.red(titleColor),
						Color.green(titleColor),
						Color.blue(titleColor)))
				.setSearchCloseColorResource(iconColor)
				.setSearchIconOutsideColorResource(iconColor)
				.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
				.format(search);

		search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ViewBuilder.showSoftKeyboard(search);
				}
			}
		});
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				searchLocation(s);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Clearing the field cancels any pending search and reloads at once with an empty
				// query.
				if (TextUtils.isEmpty(s)) {
					handler.removeCallbacks(searchRunnable);
					searchLocation("");
				} else {
					// Each keystroke cancels the pending search and reschedules it, so a query
					// runs only after 2 seconds without typing; typing "caf" then "cafe" within
					// that time searches only for "cafe".
					handler.removeCallbacks(searchRunnable);
					searchRunnable.setData(s);
					handler.postDelayed(searchRunnable, 2000L);
				}
				return false;
			}
		});

		search.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				search.setVisibility(View.GONE);
				return false;
			}
		});

	}

	private void searchLocation(String s) {
		// Builds the locations URL with the current categoryId and query; the first two arguments
		// are null. The response comes back through onDataReady or onDataError like the first
		// load.
		serviceUrl = confMan.getLocationsUrl(null, null, categoryId, s);
		DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
	}

	private void loadTopImage() {
		if (!Utils.isEmpty(imageUrl)) {
			Glide.with(this)
					.load(imageUrl)
					.into(imageView);
		}
	}

	public void getLocations() {
		// The list starts empty, so the first call from onCreate always fetches.
		if (locations != null && locations.size() != 0) {
			locationsReady.setData(locations);
			handler.post(locationsReady);
		} else {
			serviceUrl = confMan.getLocationsUrl(null, null, categoryId, null);
            DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
        }
	}

	@Override
	public void onDataReady(Object data) {
		LocationsModel locationsModel = (LocationsModel) data;
		List<DataRow> list = locationsModel.getData();
		locationsReady.setData(list);
		// A non-empty result shows the rows; an empty one goes to empty, which clears the list and
		// shows the no-data message.
		if (!list.isEmpty()) {
			handler.post(locationsReady);
        } else {
			handler.post(empty);
        }
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	protected void onDestroy() {
		// Turns off the three callbacks that support setEnabled before the base teardown; empty is
		// a plain Runnable and has no such switch.
		locationsReady.setEnabled(false);
		error.setEnabled(false);
		searchRunnable.setEnabled(false);
		super.onDestroy();
	}
}
