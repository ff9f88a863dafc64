/*
 * Relative layout wrapping the activity_photo_view layout and exposing its image child for loading
 * and scaling.
 */
package com.zalralor.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.turfpath.app_23335.R;

public class GalleryImageView extends RelativeLayout {

	private static final String TAG = GalleryImageView.class.getName();
	
	protected ImageView imageView;
	
	/**
	 * No-op while imageView is null, e.g. if a subclass overrides init without looking it up.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		if (imageView != null)
			imageView.setScaleType(scaleType);
	}

	public GalleryImageView(Activity context) {
		super(context);
		
		init();
	}

	protected void init() {		
		// Inflates straight into this view, so findViewById below searches the new children.
		LayoutInflater.from(getContext()).inflate(R.layout.activity_photo_view, this);
		imageView = (ImageView) findViewById(R.id.image);		
	}
	
	public ImageView getImageView() {
		return imageView;
	}
}
