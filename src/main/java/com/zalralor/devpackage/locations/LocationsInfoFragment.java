/*
 * Renders the info tab for one location. newInstance packs the data row and two visibility flags
 * into the arguments, and onAttach unpacks them into fields before onCreateView runs. onCreateView
 * then builds an HTML description web view and three tappable rows: address, phone and website. A
 * row is hidden when its value is empty, and each row hands a URL to LaunchActionHelper when
 * tapped. buildLocationsAddress joins the address fields into the multi-line caption used by the
 * address row and by its map query.
 */
package com.zalralor.devpackage.locations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ChromeClient;
import com.zalralor.views.WebClient;

import java.math.BigDecimal;

public class LocationsInfoFragment extends StatedFragment {
	public static final String TAG = LocationsInfoFragment.class.getName();
	public static final String DATA_ROW = "DATA_ROW";
	public static final String SHOW_LOCATION = "SHOW_LOCATION";
	public static final String SHOW_WEBVIEW = "SHOW_WEBVIEW";
	private DataRow row;
	/**
	 * These defaults hold only until onAttach overwrites both flags from the arguments.
	 */
	private Boolean showLocationBlock = true;
	private Boolean showWebviewBlock = true;

	public static LocationsInfoFragment newInstance(DataRow dataRow, Boolean showLocationBlock, Boolean showWebviewBlock) {
		Bundle args = new Bundle();
		args.putSerializable(DATA_ROW, dataRow);
		args.putBoolean(SHOW_LOCATION, showLocationBlock);
		args.putBoolean(SHOW_WEBVIEW, showWebviewBlock);

		LocationsInfoFragment fragment = new LocationsInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_location_info, null);

		ViewBuilder.backgroundStyle(view.findViewById(R.id.window_container));

		String content = row.getValue(R.string.K_DESCRIPTION);

		// The description is wrapped by WebHelper and loaded as HTML with JavaScript and
		// geolocation on; the geolocation database lives under the app's data directory.
		if (!Utils.isEmpty(content)) {
			WebView webView = (WebView) view.findViewById(R.id.web_view_description);
			webView.setWebViewClient(new WebClient(getActivity()));
			webView.setWebChromeClient(new ChromeClient());
			WebSettings webSettings = webView.getSettings();
			webSettings.setGeolocationEnabled(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName());

			webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
			webView.loadDataWithBaseURL(null, WebHelper.constructWebDetail(content), "text/html", "utf-8", null);

		} else {
			view.findViewById(R.id.web_view_description).setVisibility(View.GONE);
		}
		// This check comes after the content check, so a false flag hides the web view even when
		// there is content.
		if(!showWebviewBlock){
			view.findViewById(R.id.web_view_description).setVisibility(View.GONE);
		}

		// Declared final because the click listener below builds its map query from it.
		final String locationCaption = buildLocationsAddress(row);

		if (!Utils.isEmpty(locationCaption)) {
			TextView locationValueTV = (TextView) view.findViewById(R.id.location_value);
			ViewBuilder.contentText(locationValueTV, locationCaption);

			TextView locationIconTV = (TextView) view.findViewById(R.id.location_icon);
			ViewBuilder.contentIcon(locationIconTV);

			LinearLayout rowLL = (LinearLayout) view.findViewById(R.id.location_layout);
			ViewBuilder.contentRow(rowLL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String lat = row.getValue(R.string.K_LAT);
					String lon = row.getValue(R.string.K_LON);
					// The check is a string comparison against "0", so "0.0" does not count as
					// missing.
					BigDecimal ZERO_COORD = new BigDecimal(0);

					// Both coordinates at 0 count as no location
					if (lat.equals(ZERO_COORD.toString()) && lon.equals(ZERO_COORD.toString())) {
						MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
						return;
					}

					String markerQuery = "http://maps.google.com/maps?q=";
					// Example: "1 Main St\nAustin, TX" becomes "1+Main+St+Austin+TX", and the URL
					// ends with "@" followed by lat and lon.
					String query = locationCaption.replace(" ", "+").replace("\n", "+").replace(",", "");
					
					String url = Strings.build(markerQuery, query, "@", lat, ",", lon);

					new LaunchActionHelper(getActivity(), url, AppSections.LOCATIONS_DETAIL).run();
				}
			});
			// The click listener is already set, but the row is hidden when the flag is false.
			if(!showLocationBlock){
				rowLL.setVisibility(View.GONE);
			}
		} else {
			view.findViewById(R.id.location_layout).setVisibility(View.GONE);
		}

		// Hide row if no value
		final String phone = row.getValue(R.string.K_PHONE);
		if (!Utils.isEmpty(phone)) {
			TextView locationValueTV = (TextView) view.findViewById(R.id.phone_value);
			ViewBuilder.contentText(locationValueTV, phone);

			TextView locationIconTV = (TextView) view.findViewById(R.id.phone_icon);
			ViewBuilder.contentIcon(locationIconTV);

			LinearLayout rowLL = (LinearLayout) view.findViewById(R.id.phone_layout);
			ViewBuilder.contentRow(rowLL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A "tel:" URI, so LaunchActionHelper receives it as a dial action.
					String url = "tel:" + phone;
					new LaunchActionHelper(getActivity(), url, AppSections.LOCATIONS_DETAIL).run();
				}
			});
		} else {
			view.findViewById(R.id.phone_layout).setVisibility(View.GONE);
		}

		// Hide row if no value
		final String website = row.getValue(R.string.K_MUSIC_URL);
		if (!Utils.isEmpty(website)) {
			TextView locationValueTV = (TextView) view.findViewById(R.id.web_value);
			ViewBuilder.contentText(locationValueTV, website);

			TextView locationIconTV = (TextView) view.findViewById(R.id.web_icon);
			ViewBuilder.contentIcon(locationIconTV);

			LinearLayout rowLL = (LinearLayout) view.findViewById(R.id.web_layout);
			ViewBuilder.contentRow(rowLL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new LaunchActionHelper(getActivity(), website, AppSections.LOCATIONS_DETAIL).run();
				}
			});
		} else {
			view.findViewById(R.id.web_layout).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Reading the arguments here, before onCreateView, ensures row is set before the views use
		// it.
		row = (DataRow) getArguments().getSerializable(DATA_ROW);
		showLocationBlock = getArguments().getBoolean(SHOW_LOCATION);
		showWebviewBlock = getArguments().getBoolean(SHOW_WEBVIEW);
	}

	/**
	 * Line one is the street address, line two is city, state and zip joined by ", ", and line
	 * three is the country. Example: "1 Main St", "Austin", "TX", an empty zip and "USA" give "1
	 * Main St\nAustin, TX\nUSA". When every field is empty the result is "", which hides the
	 * address row.
	 */
	public String buildLocationsAddress(DataRow row) {
		StringBuilder locationAddress = new StringBuilder("");

		String addressM = row.getValue(R.string.K_ADDRESS).trim();
		if (!Utils.isEmpty(addressM)) {
			locationAddress.append(addressM);
			locationAddress.append("\n");
		}

		StringBuilder address = new StringBuilder("");
		String city = row.getValue(R.string.K_CITY).trim();
		if (!Utils.isEmpty(city)) {
			address.append(city);
			address.append(",");
			address.append(" ");
		}
		String state = row.getValue(R.string.K_STATE).trim();
		if (!Utils.isEmpty(state)) {
			address.append(state);
			address.append(",");
			address.append(" ");
		}
		String zip = row.getValue(R.string.K_POSTAL_CODE).trim();
		if (!Utils.isEmpty(zip)) {
			address.append(zip);
			address.append(",");
			address.append(" ");
		}
		// Each part of line two adds a trailing ", ", so the last two characters are removed; with
		// no parts the length is 0 and nothing is removed.
		int length = address.length();
		if (length > 2) {
			address.replace(length - 2, length, "");
		}
		locationAddress.append(address);
		String country = row.getValue(R.string.K_COUNTRY).trim();
		// The country gets its own line even when the line before it is empty, so an address of
		// only "USA" becomes "\nUSA".
		if (!Utils.isEmpty(country)) {
			locationAddress.append("\n");
			locationAddress.append(country);

		}

		return locationAddress.toString();
	}

}
