package com.zalralor.map;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalralor.devpackage.locations.MarkerSnippet;

/**
 * The info window of a location's marker: the picture and name its snippet (a MarkerSnippet in JSON) holds.
 * The first time it is shown it fetches the picture, then the map draws it again ("second time").
 */
public class LocationsBalloonOverlayView extends BalloonOverlayView {

	public static final String TAG = LocationsBalloonOverlayView.class.getName();

	private boolean isSecondTime;

	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset, boolean isSecondTime) {
		super(context, balloonBottomOffset);
		this.isSecondTime = isSecondTime;
		snippet.setVisibility(View.GONE);
	}

	public void setIsSecondTime(boolean isSecondTime) {
		this.isSecondTime = isSecondTime;
	}

	public void setData(Marker marker) {
		MarkerSnippet data = new Gson().fromJson(marker.getSnippet(), MarkerSnippet.class);
		if (data == null) {
			title.setText(marker.getTitle());
			return;
		}
		title.setText(data.getName());
		if (!isSecondTime) {
			loadPicture(marker, data.getImageUrl());
		}
	}
}
