package com.zalralor.helpers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Loads photocard frames (through Glide's caches): whole for the camera, as previews for the grid. */
public final class PhotocardHelper {
	public static final String TAG = PhotocardHelper.class.getName();

	private PhotocardHelper() {
	}

	/** the frame at width x height, loaded on the calling (background) thread; null when it can't be had */
	public static Bitmap loadPhotocard(String url, int width, int height) {
		try {
			return Glide.with(App.get()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(width, height).get();
		} catch (Exception e) {
			L.e(TAG, "Could not load photocard " + url, e);
			return null;
		}
	}

	public static void loadPhotocardPreview(String url, int width, int height, ImageView into) {
		Glide.with(App.get()).load(url).override(width, height).diskCacheStrategy(DiskCacheStrategy.ALL)
				.error(Utils.getPlaceholderId()).into(into);
	}

	/** loads the preview into the caches on the calling (background) thread, for showing it at once later */
	public static void loadPhotocardPreview(String url, int width, int height) {
		try {
			Glide.with(App.get()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(width, height).get();
		} catch (Exception e) {
			L.e(TAG, "Could not cache photocard " + url, e);
		}
	}
}
