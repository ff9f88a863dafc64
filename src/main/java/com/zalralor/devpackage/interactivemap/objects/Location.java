package com.zalralor.devpackage.interactivemap.objects;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Location {

	private String id;
	private String name;
	private String lat;
	private String lon;
	private MarkerOptions markerOptions;
	private Marker marker;

	public Location(String id, String name, String lat, String lon){
		this.id = id;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getId(){
		return id;
	}

	public String getLat(){
		return lat;
	}

	public String getLon(){
		return lon;
	}

	public Marker getMarker(){
		return marker;
	}

	public void setMarker(Marker marker){
		this.marker = marker;
	}

	public MarkerOptions getMarkerOptions(){
		return markerOptions;
	}

	public void generateMarkerOptions(Bitmap pin){
		markerOptions = new MarkerOptions()
				.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
				.title(name);
		if (pin != null){
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pin));
		}
	}
}
