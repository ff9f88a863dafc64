/*
 * Supplies the gallery's cells, each showing a row's icon image loaded with Glide, centre-cropped
 * with rounded corners. The constructor prepares a rounded placeholder to show when a load fails.
 * getView reuses recycled cells through a small holder stored in the view's tag.
 */
package com.zalralor.devpackage.moroconnect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class MoroConnectGalleryAdapter extends AbstractGalleryAdapter {
	
	private static final String TAG = MoroConnectGalleryAdapter.class.getName();

	private Drawable mErrorDrawable;

	MoroConnectGalleryAdapter(Activity act) {
		super(act);
		// The placeholder resource must be a BitmapDrawable, or this cast throws. Its corners use
		// the same radius as the loaded icons.
		Bitmap bm = ((BitmapDrawable) act.getResources().getDrawable(Utils.getPlaceholderId())).getBitmap();
		RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(act.getResources(), bm);
		roundedBitmapDrawable.setCornerRadius((int) act.getResources().getDimension(R.dimen.roundedCornerRadius));
		this.mErrorDrawable = roundedBitmapDrawable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		DataRow row = items.get(position);
		GalleryViewHolder holder;
		
		//Check if holder exists already
		if (convertView == null) {  
			holder = new GalleryViewHolder();
			
			convertView = LayoutInflater.from(App.get()).inflate(R.layout.moro_connect_gallery_image, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (GalleryViewHolder) convertView.getTag();
		}
		
		String iconImg = row.getValue(R.string.K_ICON_IMG);
		// Each bind starts a new load into the same ImageView. Memory and disk caching are both
		// enabled, and a failed load shows the rounded placeholder.
		Glide.with(activity)
			.load(iconImg)
			.asBitmap()
			.centerCrop()
			.transform(new RoundedCornersTransformation(activity, (int) activity.getResources().getDimension(R.dimen.roundedCornerRadius), 0))
			.error(mErrorDrawable)
			.skipMemoryCache(false)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(holder.image);

		return convertView;
	}
	
	
	private class GalleryViewHolder {
		public ImageView image;
	}


}
