/*
 * A tile container that can load a background image and lay a solid color over its area.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.helpers.App;

public class LauncherButtonContainerLayout extends RelativeLayout {

	public static final String TAG = LauncherButtonContainerLayout.class.getName();

	public LauncherButtonContainerLayout(Activity activity) {
		super(activity);
	}

	public void setBackgroundUrl(String url, int width, int height){

		// The image is scaled and center-cropped to the tile size. Only after it arrives is the
		// container's background set and the container made visible.
		Glide.with(getContext()).load(url).asBitmap().override(width, height).centerCrop().into(new SimpleTarget<Bitmap>(){
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
				setBackground(new BitmapDrawable(bitmap));
				setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * A full-size child filled with the color. It covers only children added before it, because a
	 * RelativeLayout draws its children in the order they were added.
	 */
	public void setOverlay(int color){
		LinearLayout overlay = new LinearLayout(App.get());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(params1);
		overlay.setBackgroundColor(color);
		addView(overlay);
	}

}
