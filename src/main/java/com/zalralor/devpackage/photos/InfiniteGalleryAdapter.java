/*
 * Turns each gallery item into a page view for the infinite base adapter. The URL is read from the
 * item under urlKey. Layout and scale type are picked by comparing the configured app id against
 * listed values, and Glide then loads the bitmap into the inner image view asynchronously.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractInfiniteBaseAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.views.GalleryImageView;

public class InfiniteGalleryAdapter extends AbstractInfiniteBaseAdapter {

	public InfiniteGalleryAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * The width-filling, wrap-height params can be set by both checks, in which case the second
	 * assignment repeats the first. The scale type goes on the inner image view for the
	 * center-crop case, but on the wrapper view for FIT_XY.
	 */
	@Override
	protected View makeImageView(int i) {
		GalleryImageView view = new GalleryImageView(mActivity);
        String url = items.get(i).getValue(urlKey);

        if (!centerCroppedImage())
            view.getImageView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isResizeHardcoded()) {
            view.getImageView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // load image into imageview
        Glide.with(mActivity)
             .load(url)
			 .asBitmap()
			 .error(Utils.getPlaceholderId())
			 .skipMemoryCache(false)
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .into(view.getImageView());

		// The view is returned at once; Glide fills it when the bitmap arrives, or shows the
		// placeholder id on error.
		return view;
	}

    /**
     * True only when the app_id resource equals one of the two listed strings. The resource is
     * read again on each call.
     */
    private boolean isResizeHardcoded() {
        final String appId = App.get().getString(R.string.app_id);
        return "9025".equals(appId) || "2022".equals(appId);
    }

    /**
     * False only for one listed app id, and then the image view keeps the layout params it was
     * created with.
     */
    private boolean centerCroppedImage() {
        final String appId = App.get().getString(R.string.app_id);
        return !"122623".equals(appId);
    }

}
