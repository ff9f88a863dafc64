/*
 * A full-screen zoomable image viewer. It loads the path or URL from the "thumbnail" extra with
 * Glide, fitted to the centre and fully disk-cached, into an ImageView wrapped by
 * PhotoViewAttacher, which provides pinch zoom.
 */
package com.zalralor.devpackage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity {

	private static final String TAG = PhotoViewActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		GATrackingHelper.trackScreen(GAScreen.IMAGE_DETAIL);
		
		ImageView imgView = (ImageView) findViewById(R.id.image);
		// getExtras() returns null when the intent carries no extras, so launching without them
		// throws here.
		String imgPath = getIntent().getExtras().getString("thumbnail");

		PhotoViewAttacher attacher = new PhotoViewAttacher(imgView);

		Glide
				.with(this)
				.load(imgPath)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new GlideDrawableImageViewTarget(imgView) {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(resource, animation);
						// The attacher was created while the view was empty; update() recalculates
						// its zoom and pan bounds for the drawable that has now loaded.
						attacher.update();

					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// On failure the base target handles the error drawable, and the attacher
						// is not updated.
						super.onLoadFailed(e, errorDrawable);
					}
				});
	}
}
