/*
 * Fills a photo grid with square cells and picks each cell's image source by probing one image
 * first. The constructor sets the shared static column counts from config. setItems copies the
 * rows and loads the first row's list image at cell size into a target that shows nothing.
 * SizeCheckListener clears useThumbnail if that load fails or the image is smaller than a cell.
 * Then it refreshes the grid and runs the ready callback. With useThumbnail cleared, getView loads
 * the full-size URL and uses the thumbnail only as a preview.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {

	public static final String TAG = PhotosGridAdapter.class.getName();

	private List<DataRow> photos = new ArrayList<DataRow>();
	private Activity activity;
	private PhotosHelper helper;
	/**
	 * Run once the thumbnail size check finishes, or at once when setItems gets no rows.
	 */
	private Runnable photosReadyCallback; // photos are fully-sized and ready
	private int displayWidth = Utils.getDeviceWidth();
	/**
	 * Only ever changes from true to false, so once a probe clears it, it stays false for this
	 * adapter.
	 */
	private boolean useThumbnail = true;
	private final BaseTarget lacmusTarget = new LacmusTarget();
	private final RequestListener sizeCheckListener = new SizeCheckListener();
	private class ViewHolder {
		ImageView image;
		FontIcon icon;
		
		public ViewHolder(ImageView image, FontIcon icon) {
			this.image = image;
			this.icon = icon;
		}
	}
	
	
	public PhotosGridAdapter(Activity act, PhotosHelper helper) {
		this.activity = act;
		this.helper = helper;
		// Both column counts are static, so a new adapter changes them for every instance.
		final DataRow dataRow = ConfigManager.get().getData(R.string.K_PHOTO_GRID_SIZE);
		
		if(dataRow != null) {
			// Device height is divided by the configured element width to get the landscape column
			// count. For example, 1920 px / 400 px gives 4 columns.
			int pixelWidth = Utils.getDeviceHeight();
			int elementWidthPixels = Utils.pix(dataRow.getInt(R.string.K_WIDTH));
			int numColumnsH = pixelColumnCount(pixelWidth, elementWidthPixels);
			int configColumns = ConfigManager.get().getInt(R.string.K_PHOTO_GRID_COLUMNS);
			
			// width-based count is computed here but its result is not used
			if(configColumns <= 0) {
				pixelColumnCount(Utils.getDeviceWidth(), Utils.pix(dataRow.getInt(R.string.K_WIDTH)));
			}
			//set horizontal rows; if 0 then keep the default
			numColumnsHorizontal = (numColumnsH > 0) ? numColumnsH: numColumnsHorizontal ;
			NUM_COLUMNS_VERTICAL = (configColumns > 0) ? configColumns : NUM_COLUMNS_VERTICAL;
		}
		
	}
	
	/**
	 * Integer division rounds down. For example, 1900 / 400 gives 4.
	 */
	private int pixelColumnCount(int dispHight, int imgWidth) {
		return dispHight/imgWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_photos, parent, false);
			ImageView imgView = (ImageView) convertView.findViewById(R.id.category_image);
			FontIcon lockIconView = (FontIcon) convertView.findViewById(R.id.lock_icon);
			convertView.setTag(new ViewHolder(imgView, lockIconView));
		}

		DataRow item = photos.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ViewGroup.LayoutParams lParams = holder.image.getLayoutParams();
		
		// Cells are square, with each side equal to the computed column width.
		lParams.width = lParams.height = getImageWidth();
		holder.image.setLayoutParams(lParams);
		String thumbnailUrl = item.getValue(R.string.K_THUMBNAIL);
		String fullsizedUrl = item.getValue(R.string.K_FULLSIZE);
		DrawableRequestBuilder thumbnailRequest = null;
		
		// In full-size mode, the thumbnail URL becomes a preview request and the main load
		// switches to the full-size URL. Otherwise thumbnailRequest stays null and only the
		// thumbnail URL loads.
		if(!useThumbnail) {
			thumbnailRequest = Glide.with(activity)
					.load(thumbnailUrl)
					.centerCrop()
					.crossFade()
					.skipMemoryCache( true )
					.diskCacheStrategy( DiskCacheStrategy.SOURCE );
			
			thumbnailUrl = fullsizedUrl;
		}
	
		
		// Cancels any load still pending for the recycled ImageView, so an earlier row's image
		// cannot land in this cell.
		Glide.clear(holder.image);
		
		Glide.with(activity)
				.load(thumbnailUrl)
				.centerCrop()
				.skipMemoryCache( true )
				.diskCacheStrategy( DiskCacheStrategy.SOURCE )
				.dontAnimate()
				.thumbnail(thumbnailRequest)
				.into(holder.image);
		
		if(helper.isLocked(item)) {
			holder.icon.setVisibility(View.VISIBLE);
		}
		else {
			holder.icon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Both column counts are static and shared. The constructor may overwrite them from config.
	 */
	public static int numColumnsHorizontal = 5;
	
	public static int NUM_COLUMNS_VERTICAL = 3;
	/**
	 * Takes 20 px of gap between columns out of the display width, then splits the rest evenly.
	 * For example, (1080 - 20*2) / 3 = 346.
	 */
	private int getImageWidth() {
		return (displayWidth - 20*(NUM_COLUMNS_VERTICAL - 1)) / NUM_COLUMNS_VERTICAL;
	}
	
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		if(position < photos.size()) {
			return photos.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static int HORIZONTAL_SPACING = Utils.pix(6);
	public static int VERTICAL_SPACING = Utils.pix(6);

	public void setPhotosFinishedCallback(Runnable act) {
		this.photosReadyCallback = act; 
	}

	/**
	 * For a non-empty list, notifyDataSetChanged and the ready callback wait until the probe ends
	 * in SizeCheckListener.
	 */
	public void setItems(List<DataRow> items) {
		photos.clear();
		if(items != null) {
			photos.addAll(items);
		}
		
		if(items != null && items.size() > 0) {			 
			checkThumbnailSize(UrlUtils.getListImageUrl(items.get(0)));
		}
		else {
			runPhotosReadyCallback();
			notifyDataSetChanged();
		}
	}

	private void checkThumbnailSize(String imgUrl) {
		// Disk and memory caching are both skipped, so the probe fetches the image again each
		// time.
		Glide.with(activity)
			.load(imgUrl)
			.fitCenter()
			.crossFade()
			.skipMemoryCache( true )
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.listener( sizeCheckListener )
			.into( lacmusTarget );
	}
	
	private void runPhotosReadyCallback() {
		if(photosReadyCallback != null) {
			photosReadyCallback.run();
		}
	}
	
	/**
	 * Reports the cell size as the target size, so Glide scales the probe image for one grid cell.
	 * The loaded image is discarded.
	 */
	private class LacmusTarget extends BaseTarget {
		
		@Override
		public void getSize(SizeReadyCallback callback) {
			int widthHeight = getImageWidth();
			callback.onSizeReady(widthHeight, widthHeight);
		}

		@Override
		public void onResourceReady(Object resource, GlideAnimation glideAnimation) {/* Do nothing */ }	
	}
	
	
	private class SizeCheckListener implements RequestListener<String, GlideDrawable> {

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			// Returning false lets Glide go on to pass the failure to the target.
			useThumbnail = false;
			notifyDataSetChanged();
			runPhotosReadyCallback();
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
				boolean isFirstResource) {
			int width = resource.getBounds().width();
			int height = resource.getBounds().height();
			int imageWidth = getImageWidth();
			
			// For example, with 346 px cells, a 300x400 result fails the width test and switches
			// the grid to full-size images.
			if(width < imageWidth || height < imageWidth) {
				useThumbnail = false;
			}
			
			notifyDataSetChanged();
			runPhotosReadyCallback();
			// Returning true tells Glide the result is handled, so it is not passed on to the
			// discarding target.
			return true;
		}
	}

}
