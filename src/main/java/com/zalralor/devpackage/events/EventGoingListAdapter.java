/*
 * Lists the users going to an event, one row per user with a round avatar and nickname. setItems
 * keeps the caller's list itself, not a copy, so later changes the caller makes to that list show
 * after the next notify. Each bind loads the profile image with Glide, or a placeholder when the
 * image key is empty. A tap hands the row's K_ID to OnAvatarClickListener.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGoingListAdapter extends RecyclerView.Adapter<EventGoingListAdapter.ViewHolder> {

	@SuppressWarnings("unused")
	public static final String TAG = EventGoingListAdapter.class.getName();

	protected List<DataRow> mValues = new ArrayList<DataRow>();
	/**
	 * Resolved once in the constructor. mBackground holds the resulting resource id, which is
	 * applied to every inflated row for touch feedback.
	 */
	private final TypedValue mTypedValue = new TypedValue();
	private int mBackground;
	private Activity activity;

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final ImageView pictureIV;
		public final TextView textTV;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			pictureIV = (ImageView) view.findViewById(R.id.picture_iv);
			textTV = (TextView) view.findViewById(R.id.text_tv);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + textTV.getText();
		}
	}

	public EventGoingListAdapter(Activity activity) {
		this.activity = activity;
		// Looks up selectableItemBackground in the activity's theme, following references through
		// to the final resource.
		activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
		mBackground = mTypedValue.resourceId;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_going, parent, false);
		view.setBackgroundResource(mBackground);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final DataRow row = mValues.get(position);

		if (!Utils.isEmpty(row.getValue(R.string.K_PROFILE_IMAGE))) {
			// The image is loaded as a Bitmap so setResource can wrap it in a
			// RoundedBitmapDrawable cut to a circle. Both the memory and disk caches are used.
			Glide.with(activity)
			.load(row.getValue(R.string.K_PROFILE_IMAGE))
			.asBitmap()
			.centerCrop()
			.skipMemoryCache(false)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(new BitmapImageViewTarget(holder.pictureIV) {
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable =
							RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					holder.pictureIV.setImageDrawable(circularBitmapDrawable);
				}
			});
		} else {
			// With no profile image, the placeholder from Utils.getPlaceholderId is shown fitted
			// and not made circular.
			Glide.with(holder.pictureIV.getContext())
			.load(Utils.getPlaceholderId())
			.fitCenter()
			.into(holder.pictureIV);
		}

		ViewBuilder.contentTitleText(holder.textTV, row.getValue(R.string.K_NICKNAME));

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnAvatarClickListener ac = new OnAvatarClickListener(activity, String.valueOf(row.getValue(R.string.K_ID)));
				ac.onClick(v);
			}
		});

		ViewBuilder.listViewRow(holder.mView, position);
	}

	@Override
	public int getItemCount() {
		// setItems stores whatever list it is given, so a null list is possible and counts as zero
		// rows.
		return mValues == null ? 0 : mValues.size();
	}

	public void setItems(List<DataRow> values) {
		mValues = values;
		notifyDataSetChanged();
	}
}
