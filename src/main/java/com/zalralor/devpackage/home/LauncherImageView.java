/*
 * Image view that turns visible and loads a URL through Glide as a centre-cropped bitmap sized to
 * itself.
 */
package com.zalralor.devpackage.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class LauncherImageView extends ImageView{
	
	public static final String TAG = LauncherImageView.class.getName();
	
	public LauncherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	public void setImageUrl(String imageUrl) {
		setVisibility(VISIBLE);
		
		Glide
		.with(getContext())
		.load(imageUrl)
		.asBitmap()
		.centerCrop()
		.skipMemoryCache(false)
		.into(this);
	}
}
