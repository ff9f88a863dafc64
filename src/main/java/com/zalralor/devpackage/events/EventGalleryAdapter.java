/*
 * Binds event photos into a grid: each item's image is loaded by Glide from the row's detail URL,
 * and a tap opens PhotosGalleryActivity for that photo. setItems replaces the rows wholesale. The
 * event id given at construction is sent along with every tap as "showId".
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGalleryAdapter extends RecyclerView.Adapter<EventGalleryAdapter.ViewHolder> {

	@SuppressWarnings("unused")
	public static final String TAG = EventGalleryAdapter.class.getName();

	/**
	 * Owned by the adapter: setItems copies the caller's rows into it and does not keep the
	 * caller's list.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected ImageView.ScaleType scaleType;

	private Activity activity;
	private String id;

	public class ViewHolder extends RecyclerView.ViewHolder  {
		public final View mView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
		}
	}

	public EventGalleryAdapter(Activity activity, String id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.photo_grid_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		makeImageView(holder, position);
	}

	protected void makeImageView(ViewHolder holder, int position) {
		// The cast requires photo_grid_item's root view to be an ImageView. Any other root type
		// throws ClassCastException on bind.
		final ImageView mView = (ImageView) holder.mView;
		final DataRow photo = items.get(position);

		String detailImageUrl = UrlUtils.getDetailImageUrl(photo);
		// The memory cache is skipped but every variant is kept on disk, so scrolling back
		// re-reads images from the disk cache.
		Glide.with(activity)
		.load(detailImageUrl)
		.centerCrop()
		.crossFade()
		.skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.into(mView);

		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(App.get(), PhotosGalleryActivity.class);
				if (Utils.isEqual("EventPhotos", "EventPhotos")) {
					intent.putExtra("guid", photo.getValue(R.string.K_GUID));
				} else {
					intent.putExtra("guid", photo.getValue(R.string.K_GUID));
				}

				intent.putExtra("initiator", "EventPhotos");
				intent.putExtra("showId", id);
				intent.putExtra("controller", "ShowPhotoViewController");

				activity.startActivity(intent);
			}
		});
	}

	public void setItems(List<DataRow> it) {
		items.clear();
		items.addAll(it);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


}
