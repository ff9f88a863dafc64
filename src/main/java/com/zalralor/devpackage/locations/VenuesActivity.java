/*
 * Lists nearby venues for the selected check-in service. After location permission is granted,
 * getVenues posts the latest location to the service on a worker thread and parses the bytes into
 * a VenuesModel. It sends the result or error back through the handler to venuesReady or error.
 * Without a location it shows the empty state and waits on a location listener that calls
 * getVenues again. Failed requests are retried up to three times, 500 ms apart. A tapped venue
 * opens VenuesDetailActivity, and a RESULT_OK from it finishes this screen.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.events.LocationAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.RequestLocation;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
public class VenuesActivity extends BaseActivity implements VenuesListAdapter.ItemClickListener {

	public static final String TAG = 
			VenuesActivity.class.getName();

	private VenuesModel dataModel;
	private RelativeLayout progress, emptyView;
	private VenuesListAdapter listAdapter;
	/**
	 * Used unless processExtras finds a non-empty "type" extra. It selects the service URL and
	 * whether a token is sent.
	 */
	private String serviceType = "foursquare";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_toolbar);
		GATrackingHelper.trackScreen(GAScreen.NEARBY_PLACES);

		if (TextUtils.isEmpty(title))
			title = getString(R.string.checkin_list_title);
		configToolBar(title);
		ViewBuilder.setElevation(toolbar);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new VenuesListAdapter(this);

		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);

		// Venues are fetched only from permissionAccepted, so nothing loads until the user grants
		// permission.
		new RequestLocation().requestPermission(this,
				"Allow " + getString(R.string.app_name) + " to use your location?",
				"To access your location for use on the Locations Section Map, Events Section Get Directions Map, and for use with location specific Push Notifications",
				false,
				new RequestLocation.PermissionListener() {
					@Override
					public void permissionAccepted() {
						getVenues();
					}
				});
	}

	@Override
	protected void processExtras(){
		super.processExtras();
		if(TextUtils.isEmpty(title))
			title = getString(R.string.checkin_list_title);
		if(extras != null && !Utils.isEmpty(extras.getString("type")))
			serviceType = extras.getString("type");
	}


	/**
	 * Counts retries scheduled by error. After three of them, the next failure gives up.
	 */
	private int numAttempts = 0;
	private void getVenues(){
		Location recentLocation = LocationHelper.getRecentLocation();
			if(recentLocation != null){

				L.i(TAG, "Retrieving venues from service...  location: " + LocationHelper.latLonString(recentLocation));

				// A location is now known, so the listener is dropped and further fixes do not
				// start another request.
				LocationHelper.removeListener(venuesListener);
				progress.setVisibility(View.VISIBLE);
				if(emptyView != null)
					emptyView.setVisibility(View.GONE);

				serviceUrl = confMan.getCheckinLocationsUrl(serviceType, "100");
				final HttpClient httpClient = HttpClient.get();
				final ArrayList<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("username", ""));
				if ("foursquare".equalsIgnoreCase(serviceType))
					params.add(new BasicNameValuePair("token", prefMan.getString("token")));
				params.add(new BasicNameValuePair("lat", Double.toString(recentLocation.getLatitude())));
				params.add(new BasicNameValuePair("lon", Double.toString(recentLocation.getLongitude())));
				params.add(new BasicNameValuePair("service_type", serviceType));

				// The request runs off the UI thread. onDataReady and onDataError post back to the
				// handler before touching views.
				ThreadFactory.newThread(new Runnable() {
					public void run() {
						byte[] response = httpClient.postRequestGetBytes(serviceUrl, params);
						try {
							// A response that VenuesModel cannot parse goes to onDataError, which
							// starts the retry path.
							VenuesModel model = new VenuesModel(response);
							onDataReady(model);
						} catch (Exception e) {
							L.e(TAG, "", e);
							onDataError(e);
						}
					}
				}, Strings.build(TAG, "->", "getVenues()"))
				.start();

			}
			else {
				// Shows the empty view and error toast now. Registering venuesListener means the
				// next location fix retries the fetch.
				L.w(TAG, "Location is null. Registering a listener for updates.");
				noVenues();
				LocationHelper.addListener(venuesListener);
			}
	}

	private void showEmptyView(){
		// The empty view is looked up and styled only once, and later calls just show it again.
		// getVenues hides it when a new request starts.
		if(emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			TextView title = (TextView) findViewById(R.id.title);
			title.setTextColor(textColor);
			title.setText(getString(R.string.no_results));

			TextView body = (TextView) findViewById(R.id.body);
			body.setTextColor(textColor);
			body.setText(getString(R.string.no_results_found_body_invite));
		}
		emptyView.setVisibility(View.VISIBLE);
	}


	private List<DataRow> venues = new ArrayList<>();

	@Override
	protected void onDestroy(){
		// A worker thread may still post venuesReady after destruction, so it is switched off.
		// Removing the listener stops location fixes from reaching this activity.
		venuesReady.setEnabled(false);
		LocationHelper.removeListener(venuesListener);
		super.onDestroy();
	}

	/**
	 * While registered, each location update reruns getVenues, which unregisters this listener
	 * once a location is available.
	 */
	private LocationListener venuesListener = new LocationAdapter(getClass().getSimpleName()) {
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			getVenues();
		}
	};

	/**
	 * Runs on the handler's thread. Each row gets the K_NAME key as its compare key, and venues
	 * keeps the list given to the adapter, so showVenueDetail indexes the same rows the list
	 * shows.
	 */
	private DataReadyRunnable venuesReady = new DataReadyRunnable(){
		@Override
		public void execute(){
			if(data != null) {
				dataModel = (VenuesModel) data;
				venues = dataModel.getData();
				for (DataRow venue : venues) {
					venue.setCompareKey(Keys.get(R.string.K_NAME));
				}
				listAdapter.setItems(venues);
				onContentChanged();
				progress.setVisibility(View.GONE);
			}
		}
	};

	private Runnable error = new Runnable(){
		@Override
		public void run(){
			// For example, the first three failures set numAttempts to 1, 2 and 3, and each
			// schedules getVenues after 500 ms. A fourth failure calls noVenues, so at most four
			// requests are made.
			if(numAttempts < 3) {
				L.w(TAG, "Could not retrieve venues. Retrying...");
				numAttempts++;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getVenues();
					}
				}, 500);
			}
			else{
				L.e(TAG, "Could not retrieve venues. Aborting");
				noVenues();
			}
		}
	};

	@Override
	public void onDataError(Exception e){
		// Called from the worker thread, so the handling is posted to the handler.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data){
		venuesReady.setData(data);
		handler.post(venuesReady);
	}

	@Override
	public void showVenueDetail(int position){
		Intent intent = new Intent(context, VenuesDetailActivity.class);
		final DataRow venue = venues.get(position);
		// Passes the row as two parallel lists of keys and values. The casts need both getters to
		// return ArrayList instances.
		final List<String> keys = venue.getArrayListKeys(), values = venue.getArrayListValues();
		intent.putExtra("keys", (ArrayList<String>)keys);
		intent.putExtra("values", (ArrayList<String>)values);
		intent.putExtra("type", serviceType);
		// Request code 222 is matched in onActivityResult.
		startActivityForResult(intent, 222);
	}

	private void noVenues() {
		onContentChanged();
		progress.setVisibility(View.GONE);
		showEmptyView();
		MoroToast.makeText(R.string.error_getting_venues, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result from the venue detail screen closes this list as well.
		if (requestCode == 222 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
