/*
 * Groups map locations under an id and name with one shared pin bitmap and a selection flag that
 * starts false; generateMarkerOptions hands that same pin to every location, so all markers in the
 * category use it.
 */
package com.zalralor.devpackage.interactivemap.objects;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Category {
	
	private String id;
	private String name;
	private ArrayList<Location> locations;
	private boolean selected;
	private Bitmap pin;
	
	public Category(String id, String name, ArrayList<Location> locations, Bitmap pin){
		this.id = id;
		this.name = name;
		this.locations = locations;
		this.pin = pin;
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public ArrayList<Location> getLocations(){
		return locations;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public Bitmap getPin(){
		return pin;
	}
	
	public void generateMarkerOptions(){
		for (Location location: locations){
			location.generateMarkerOptions(pin);
		}
	}

}
