/*
 * Shows a set of locations as clustered, image-based markers on a Google map, with a toolbar
 * search and a toggle to a list screen. Once the map is ready, locations are fetched, either on
 * first load or on a search, through DataAccess, which calls back onDataReady or onDataError.
 * Those callbacks post either locationsReady or empty to the handler. locationsReady clears the
 * map, builds one marker view per valid row, and loads each row's image with Glide. Each finished
 * image turns its view into a bitmap cluster item, and clustering runs once enough items have
 * arrived. The isLoaded flag gates the list toggle and is false while a request is in flight.
 */
package com.zalralor.devpackage.locations;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocationsMapActivity extends BaseActivity implements OnMapReadyCallback {

	public static final String TAG = LocationsMapActivity.class.getName();
	private SearchView search;
	private ProgressBar progressMap;

	private String imageUrl;
	private ClusterManager<ItemMarker> mClusterManager;

	/**
	 * True once a load has finished, whether it returned data or not; the list toggle only acts
	 * while this is true.
	 */
	private Boolean isLoaded = false;

	/**
	 * markerCount counts items added to the cluster manager and notProperMarkerCnt counts rows
	 * skipped; addClusterMarker compares their sum with the row count to decide when to cluster.
	 */
	private Integer markerCount = 0,
	notProperMarkerCnt = 0;

	private List<DataRow> locations = new ArrayList<DataRow>();
	/**
	 * Info-window views cached by marker snippet, so rows with identical snippets share one view;
	 * cleared on each reload.
	 */
	private HashMap<String, View> markerHashMap = new HashMap<String, View>();
	private GoogleMap mMap;

	/**
	 * Debounced search: onQueryTextChange stores the query text in this runnable and posts it with
	 * a delay.
	 */
	private DataReadyRunnable searchRunnable = new DataReadyRunnable() {
		@SuppressWarnings("unchecked")
		@Override
		public void execute() {
			searchLocation((String)data);
		}
	};

	/**
	 * Ends a load that returned no rows or failed: hides the spinner, shows a toast and re-enables
	 * the list toggle.
	 */
	private StateCheckRunnable empty = new StateCheckRunnable() {
		@Override
		public void execute() {
			isLoaded = true;
			progressMap.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Rebuilds every marker from the delivered rows; markers are added asynchronously as each
	 * Glide image load completes.
	 */
	private DataReadyRunnable locationsReady = new DataReadyRunnable() {
		@SuppressWarnings("unchecked")
		@Override
		public void execute() {
			isLoaded = true;
			locations = (List<DataRow>)data;

			final BigDecimal DEFAULT_COORDS = new BigDecimal(0.00).setScale(2);
			final BigDecimal MILLIONTH = new BigDecimal(1000000);
			
			progressMap.setVisibility(View.GONE);
			// Map, cluster items and info-window cache are all cleared so a search result fully
			// replaces the previous set.
			mMap.clear();
			mClusterManager.clearItems();
			markerHashMap.clear();

			markerCount = 0;
			notProperMarkerCnt = 0;

			LatLng firstLatLng = null;

			// Extents start inverted (north at -90, south at 90), so the first valid point sets
			// all four bounds.
			double north = -90;
			double south = 90;

			double east = -180;
			double west = 180;

			StringBuffer body;
			String addy, phone, str, lat, lon; 
			BigDecimal latbd, lonbd;

			for (Iterator iterator = locations.iterator(); iterator.hasNext();) {
				final DataRow item = (DataRow) iterator.next();
				try {
					addy = item.getValue(R.string.K_ADDRESS).trim();
					body = new StringBuffer(addy);
					body.append("\n").append(item.getValue(R.string.K_CITY));

					str = item.getValue(R.string.K_STATE);
					if (!TextUtils.isEmpty(str)) {
						body.append(", ").append(str).append("  ");
					}

					body.append(item.getValue(R.string.K_POSTAL_CODE));

					phone = item.getValue(R.string.K_PHONE);
					if (!TextUtils.isEmpty(phone)){
						body.append("\n").append(phone);
					}

					// lat holds the K_LON value and lon holds K_LAT, so lonbd below comes from
					// K_LON and latbd from K_LAT.
					lat = item.getValue(R.string.K_LON);
					lon = item.getValue(R.string.K_LAT);

					// Coordinates are scaled to millionths of a degree; for example "-73.985"
					// becomes -73985000.
					lonbd = (new BigDecimal(lat)).multiply(MILLIONTH);
					latbd = (new BigDecimal(lon)).multiply(MILLIONTH);

					//Ensure lat/lng aren't 0.00, 0.00
					if(lonbd.setScale(2, BigDecimal.ROUND_HALF_UP).equals(DEFAULT_COORDS) && latbd.setScale(2, BigDecimal.ROUND_HALF_UP).equals(DEFAULT_COORDS)) {
						notProperMarkerCnt++;
						continue;
					}

					// intValue truncates anything below a millionth of a degree: 40.7484405 gives
					// 40748440.5, then 40748440, then 40.74844.
					final LatLng point = new LatLng((latbd.intValue() / 1000000.0), (lonbd.intValue() / 1000000.0));
					//set new extents


					if (point.latitude > north)
						north = point.latitude;
					if (point.latitude < south)
						south = point.latitude;
					if (point.longitude > east)
						east = point.longitude;
					if (point.longitude < west)
						west = point.longitude;

					if (firstLatLng == null) {
						firstLatLng = point;
					}

					// Each row gets its own inflated marker view because the Glide callback later
					// renders this exact view into the marker bitmap.
					final View cMarker = LayoutInflater.from(LocationsMapActivity.this).inflate( R.layout.map_marker, null);
					((FontIcon)cMarker.findViewById(R.id.marker_bg)).setTypeface(Typeface.createFromAsset(App.get().getAssets(),"fonts/iconfont.ttf"));
					((FontIcon)cMarker.findViewById(R.id.marker_bg)).setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
					
					final ImageView ivAvatar = (ImageView) cMarker.findViewById(R.id.avatar);
					final String snippet = body.toString();

					// A row with no icon URL falls back to the placeholder resource. The image is
					// cropped, made circular, and only then is the marker view rasterised and
					// added.
					Glide.with(LocationsMapActivity.this)
					.load(!TextUtils.isEmpty(item.getValue(R.string.K_ICON_IMGURL)) ? 
							item.getValue(R.string.K_ICON_IMGURL) : Utils.getPlaceholderId())
							.asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(new BitmapImageViewTarget(ivAvatar) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable =
											RoundedBitmapDrawableFactory.create(getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									ivAvatar.setImageDrawable(circularBitmapDrawable);

									setMarkerFromView(cMarker, point, item, snippet);
								}
							});
				} catch (Exception e) {
					notProperMarkerCnt++;
					L.e(TAG, "", e);
				}
			}


			// The camera is only moved when at least one valid point was found; the bounds get 100
			// px of padding, and any failure to build or apply them is only logged.
			if (firstLatLng != null) {
				try {
					final LatLng southwest = new LatLng(south, west);
					final LatLng northeast = new LatLng(north, east);
					final CameraUpdate updater = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast) , 100);
					mMap.animateCamera(updater);
				} catch(Exception e) {
					L.i(TAG, e.getMessage());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations_map);
		init(); //from BaseActivity
		// Falls back to the locations string when no title is set.
		configToolBar(TextUtils.isEmpty(title) ? getString(R.string.locations) : title);

		//add the list toggle option to the toolbar
		addFontIconToToolBar(R.string.ic_list_style).setOnClickListener(new OnToggleClickListener());
		progressMap = (ProgressBar) findViewById(R.id.progressBarMap);
		progressMap.setVisibility(View.GONE);
		//add the search option to the toolbar
		addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchView();
			}
		});

		imageUrl = getIntent().getStringExtra("image_url");

		// The map arrives asynchronously in onMapReady, which starts the first load.
		if (mMap == null) {
			SupportMapFragment mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
			mapFragment.getMapAsync(this);
		}
	}

	public void setSearchView() {
		// Does nothing if the toolbar or its search_view child is missing.
		if (null == toolbar) return;
		search = (SearchView) toolbar.findViewById(R.id.search_view);
		if (null == search) return;
		search.setVisibility(View.VISIBLE);
		search.setQueryHint(getString(R.string.search));
		search.setIconified(false);
		ViewGroup.LayoutParams params= search.getLayoutParams();
		params.width =ViewGroup.LayoutParams.WRAP_CONTENT;
		search.setLayoutParams(params);

		int lit = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
		int lic = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
		new SearchViewFormatter()
		.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
		.setInsideSearchIconVisible(false)
		.setSearchTextColorResource(lit)
		.setSearchHintColorResource(Color.argb(126, Color.red(lit), Color.green(lit), Color.blue(lit)))
		.setSearchCloseColorResource(lic)
		.setSearchIconOutsideColorResource(lic)
		.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
		.format(search);
		search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					ViewBuilder.showSoftKeyboard(search);
				}
			}
		});
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchLocation(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the text searches immediately with an empty query, which loads the
				// unfiltered set.
				if (TextUtils.isEmpty(newText)) {
					searchLocation("");
				} else{//search only after typing pauses for 2 seconds
					// Each keystroke cancels the pending search, so only text left unchanged for
					// 2000 ms is sent.
					handler.removeCallbacks(searchRunnable);
					searchRunnable.setData(newText);
					handler.postDelayed(searchRunnable, 2000);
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


	@Override
	protected void onDestroy() {
		// Turns off the three handler callbacks with setEnabled(false) before the collections they
		// use are cleared.
		locationsReady.setEnabled(false);
		searchRunnable.setEnabled(false);
		empty.setEnabled(false);

		if(mClusterManager!=null)
			mClusterManager.clearItems();

		if(locations!=null)
			locations.clear();

		markerHashMap.clear();

		super.onDestroy();
	}

	@Override
	public void onDataReady(Object obj) {
		final List<DataRow> data = ((LocationsModel)obj).getData();
		locationsReady.setData(data);

		// Both outcomes are posted to the handler rather than run here.
		if(!data.isEmpty())
			handler.post(locationsReady);
		else
			handler.post(empty);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// getLocations either starts a request or posts locationsReady, so initClusterMap has
		// already created mClusterManager by the time locationsReady uses it.
		this.getLocations();
		initClusterMap();
	}

	/**
	 * Measures with UNSPECIFIED so the view takes its natural size, lays it out at that size and
	 * draws it into an ARGB_8888 bitmap of the same dimensions.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Scales by separate x and y factors, so the aspect ratio is not kept, and recycles the input
	 * bitmap, which the caller must not use afterwards.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		bm.recycle();
		return resizedBitmap;
	}

	private void initClusterMap() {

		mClusterManager = new ClusterManager<ItemMarker>(this, mMap);

		mClusterManager.setRenderer(new MyClusterRender(this.getApplicationContext(), mMap, mClusterManager));
		// The my-location layer is enabled only when both fine and coarse location permissions are
		// already granted; no permission is requested here.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
		}
		mMap.getUiSettings().setCompassEnabled(false);
		// The cluster manager receives marker clicks, info-window clicks and camera-idle events,
		// so it can re-cluster and route clicks to the listeners below.
		mMap.setOnMarkerClickListener(mClusterManager);
		mMap.setOnInfoWindowClickListener(mClusterManager);
		mMap.setOnCameraIdleListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ItemMarker>() {
			@Override
			public boolean onClusterClick(Cluster<ItemMarker> cluster) {
				// Zooms one whole level in, for example from 11.6 to 12, centred on the cluster
				// over 300 ms; returning true consumes the click.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(mMap.getCameraPosition().zoom + 1)), 300, null);
				return true;
			}
		});
		mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ItemMarker>() {
			@Override
			public void onClusterItemInfoWindowClick(ItemMarker item) {
				String id = item.item.getValue(R.string.K_ID);
				// A row without an ID cannot open the detail screen, so a dead-link toast is shown
				// instead.
				if (!TextUtils.isEmpty(id)) {
					final Intent detailIntent = new Intent(context, LocationsDetailActivity.class);
					detailIntent.putExtra("guid", id);
					startActivity(detailIntent);
				} else {
					MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
				}
			}
		});

		// Add a custom info window.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and uses getInfoContents for its
				// body.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// The first request for a snippet creates and caches a balloon view. Later
				// requests reuse the cached view and mark it as shown before.
				if (!marker.isInfoWindowShown() && !markerHashMap.containsKey(marker.getSnippet())) {
					LocationsBalloonOverlayView customInfoWindow = new LocationsBalloonOverlayView(LocationsMapActivity.this, 0, markerHashMap.containsKey(marker.getSnippet()));
					markerHashMap.put(marker.getSnippet(), customInfoWindow);
					customInfoWindow.setData(marker);
					return customInfoWindow;
				} else {
					if (markerHashMap.containsKey(marker.getSnippet())) {
						LocationsBalloonOverlayView customInfoWindow = (LocationsBalloonOverlayView) markerHashMap.get(marker.getSnippet());
						customInfoWindow.setIsSecondTime(true);
						return customInfoWindow;
					} else {
						LocationsBalloonOverlayView customInfoWindow = new LocationsBalloonOverlayView(LocationsMapActivity.this, 0, false);
						markerHashMap.put(marker.getSnippet(), customInfoWindow);
						customInfoWindow.setData(marker);
						return customInfoWindow;
					}
				}
			}
		});
	}

	private class OnToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignored while a load is pending. Resetting isLoaded stops a second tap from starting
			// another list activity before finish takes effect.
			if (isLoaded) {
				isLoaded = false;
				Intent intent = new Intent(context, LocationsListActivity.class);
				Bundle b = new Bundle();
				if (!Utils.isEmpty(categoryId)) b.putString("mCategoryId", categoryId);
				b.putBoolean("fromMap", true);
				intent.putExtras(b);
				intent.putExtra("title", title);
				if (!Utils.isEmpty(imageUrl)) intent.putExtra("image_url", imageUrl);
				startActivity(intent);
				finish();
			}
		}
	}

	private void searchLocation(String str) {
		isLoaded = false;
		progressMap.setVisibility(View.VISIBLE);
		// The result comes back through onDataReady, and locationsReady then replaces all markers.
		serviceUrl = confMan.getLocationsUrl(null, null, categoryId, str);
		DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
	}

	private void getLocations() {
		isLoaded = false;
		progressMap.setVisibility(View.VISIBLE);
		// Rows already held in memory are redrawn without a new request; only an empty list
		// triggers a fetch.
		if (locations == null || locations.size() == 0) {
			serviceUrl = confMan.getLocationsUrl(null, null, categoryId, null);
			DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
		} else {
			locationsReady.setData(locations);
			handler.post(locationsReady);
		}
	}

	private void setMarkerFromView(View view, LatLng latLng, DataRow item, String snippet) {
		Bitmap markerBmp = getBitmapFromView(view);
		addClusterMarker(latLng, item, markerBmp, snippet);
	}

	private void addClusterMarker(LatLng latLng, DataRow item, Bitmap markerBmp, String snippet) {
		mClusterManager.addItem(new ItemMarker(latLng, markerBmp, snippet, item));
		// With more than 5 rows, clustering runs once when added markers plus skipped rows reach
		// the row count. For example, 8 rows with 2 skipped cluster when the 6th marker is added.
		// Because of short-circuit evaluation, markerCount only increments in this case.
		if (locations.size() > 5 && locations.size() <= ++markerCount +  notProperMarkerCnt) {
			mClusterManager.cluster();
		}
		//with 5 locations or fewer, cluster after every added marker
		if (locations.size() <= 5) {
			mClusterManager.cluster();
		}
	}

	@Override
	public void onDataError(Exception err) {
		// Errors are treated like an empty result.
		handler.post(empty);
	}
}
