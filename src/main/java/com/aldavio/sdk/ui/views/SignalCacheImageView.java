package com.aldavio.sdk.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;

/**
 * An ImageView that downloads and caches images for the user.
 *
 */
public class SignalCacheImageView extends ImageView implements SignalCache.CacheCallback {

	/**
	 * The tag text differs from the class name, so log filters must match this string.
	 */
	private static final String TAG = "SonicCacheImageView";
	private String mURL;
	private int mPlaceholderResourceId;
	private final Context mContext;
	
	public SignalCacheImageView(Context context) {
		super(context);
		mContext = context;
	}

	public SignalCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public SignalCacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

	/**
	 * Update the URL/path which will load an image from the cache
	 */
	public void configure(String url, int placeholderResourceId, Context context) {
		Log.i(TAG, "configuring CacheImageview url/path = " + url);
		// Any URL containing the text "null" counts as missing, the same as a null or empty one:
		// the image is cleared and no placeholder is shown.
		if (url == null || url.contains("null") || url.length() == 0) {
		    this.setImageBitmap(null);
		    mURL = url;
		    return;
		}
		// Passing the same URL again does nothing, so the current image and any pending download
		// for it are left alone.
		if (url != null && mURL != null && mURL.equals(url))
			return;
		mURL = url;
		mPlaceholderResourceId = placeholderResourceId;
		//Does setup and download if needed, else returns file
		File file = SignalCache.get().getCacheFile(mURL, this);
		// getCacheFile can return a file that is not on disk yet, so its existence is checked
		// before decoding.
		if (file != null && SignalCache.get().cacheFileExists(mURL)) {
			Drawable imageDrawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
			if (imageDrawable != null) {
				setImageDrawable(imageDrawable);
				return;
			}
			if (mPlaceholderResourceId == 0)
				return;
		} 
		if (mPlaceholderResourceId == 0)
			return;
		//else we wait for the SignalCache to load in the file for us
		// so we'll load up whatever placeholder resource weve been given if we have one
		setImageResource(placeholderResourceId);
	}
	
	@Override
	public void onFileAvailable(String url, File file) {
		// configure may have moved this view to another URL since the download started; only the
		// current mURL is shown.
		if (!url.equals(mURL)) {
			Log.d(TAG, "Sent a notification for an image i don't care about: " + url);
			return;
		}
		// A file that fails to decode falls back to the placeholder, where 0 means none.
		Drawable imageDrawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
		if (imageDrawable != null) {
			setImageDrawable(imageDrawable);
			return;
		} else if (mPlaceholderResourceId != 0)
			setImageResource(mPlaceholderResourceId);
	}

	@Override
	public void onFileFailed(String url, String destinationPath, Exception e) {
		Log.d(TAG, "Failed to download file: " + url);
	}

}
