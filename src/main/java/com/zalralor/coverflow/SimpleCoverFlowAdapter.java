package com.zalralor.coverflow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.helpers.App;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

/** a cover flow of the rows' pictures (their list image) */
public class SimpleCoverFlowAdapter extends AbstractCoverFlowAdapter {

	private static final int SIZE_DP = 200;

	public SimpleCoverFlowAdapter(Activity activity) {
		super(activity);
		scaleType = ImageView.ScaleType.FIT_CENTER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		view.setLayoutParams(new Gallery.LayoutParams(Utils.pix(SIZE_DP), Utils.pix(SIZE_DP)));
		view.setScaleType(scaleType);
		Glide.with(App.get())
			 .load(UrlUtils.getListImageUrl(items.get(position)))
			 .asBitmap()
			 .error(Utils.getPlaceholderId())
			 .skipMemoryCache(false)
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .into(view);
		return view;
	}
}
