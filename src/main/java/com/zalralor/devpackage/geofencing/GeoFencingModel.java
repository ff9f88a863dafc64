package com.zalralor.devpackage.geofencing;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's geofences: the plist's "geofences" array, each with its id, message, url and its "bounds"
 * (an array of lat/lon corners).
 */
public class GeoFencingModel extends AbstractDataRowModel {
	public static final String TAG = GeoFencingModel.class.getName();
	private static final long serialVersionUID = 1L;

	public GeoFencingModel(final String url) throws Exception {
		final List<String> keys = Collections.emptyList();
		parseSimpleList((NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url)), "geofences", keys);
	}

	/** the geofences of the rows; a corner without a number leaves its fence out */
	public ArrayList<GeoFence> getGeoFences() {
		ArrayList<GeoFence> fences = new ArrayList<>();
		for (DataRow row : dataRows) {
			ArrayList<Coordinate> bounds = new ArrayList<>();
			try {
				for (DataRow corner : row.getChildren("bounds")) {
					bounds.add(new Coordinate(Double.parseDouble(corner.getValue(R.string.K_LAT)),
							Double.parseDouble(corner.getValue(R.string.K_LON))));
				}
			} catch (NumberFormatException e) {
				continue;
			}
			fences.add(new GeoFence(row.getValue(R.string.K_ID), row.getValue(R.string.K_MESSAGE),
					row.getValue(R.string.K_URL), bounds));
		}
		return fences;
	}
}
