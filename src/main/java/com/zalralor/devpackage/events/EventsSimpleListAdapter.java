/*
 * Binds event rows to list items and shows them in one of two styles, chosen for every bind by
 * comparing a configured cell style with a fixed app value. The image style loads the row's
 * picture and a start-to-end date range. The other style shows a small calendar box built from the
 * K_WHEN text. Taps report the holder's current position to an ItemClickListener. setItems
 * replaces the contents and uses a DiffUtil result to send item-level change events.
 */
package com.zalralor.devpackage.events;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EventsSimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Receives an adapter position, so the receiver must look up the row in the same list that was
	 * last passed to setItems.
	 */
	public interface ItemClickListener {
		void showTourDetail(int position);
	}

	private static class VHItem extends RecyclerView.ViewHolder {

		public View listView;
		public ImageView imageDate;
		public RelativeLayout layoutDate;
		public TextView month;
		public TextView location;
		public TextView day;
		public TextView venue;
		public TextView longDate;

		public VHItem(View view) {
			super(view);
			listView = view;
			imageDate = view.findViewById(R.id.image_tour);
			layoutDate = view.findViewById(R.id.calendar_control_wrapper);
			month = view.findViewById(R.id.event_month);
			day = view.findViewById(R.id.event_day);
			// The day color is set once when the holder is created, while most other colors are
			// set again on every bind.
			day.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			location = view.findViewById(R.id.location);
			venue = view.findViewById(R.id.venue);
			longDate = view.findViewById(R.id.long_date);
		}
	}

	private List<DataRow> items;
	private ItemClickListener itemClickListener;

	public EventsSimpleListAdapter(ItemClickListener listener) {
		items = new ArrayList<>();
		itemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_item_row, parent, false);

		ViewBuilder.listViewRow(view, -1);

		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		return new VHItem(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {

		final DataRow item = getItem(position);
		final VHItem holder = (VHItem) holder1;

		// The config lookup runs on each bind, so a style change shows on rows as they are
		// rebound.
		boolean imageCellStype = Utils.isEqual(App.get().getString(R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL), ConfigManager.get().getValue(R.string.K_SHOWS_CELL_STYLE));

		final String time = EventModel.getShowtime(item);

		if (imageCellStype) {
			holder.imageDate.setVisibility(View.VISIBLE);
			holder.layoutDate.setVisibility(View.GONE);

			final String imageUrl = item.getValue(R.string.K_FULLSIZE);
			// Images skip Glide's memory cache but are stored on disk, and a failed load shows the
			// app placeholder.
			Glide.with(holder.imageDate.getContext())
					.load(imageUrl)
					.centerCrop()
					.crossFade()
					.skipMemoryCache(true)
					.error(Utils.getPlaceholderId())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.imageDate);

			final String startDate = item.getValue(R.string.K_TIMESTAMP);
			final String endDate = item.getValue(R.string.K_END);
			final String timeZoneRaw = item.getValue(R.string.K_TIMEZONE);
			TimeZone tz = TimeZone.getTimeZone(item.getValue(R.string.K_TIMEZONE));
			String result = DateUtil.getDateRangeList(startDate, endDate, timeZoneRaw).toString();
			// TimeZone.getTimeZone falls back to GMT for an unknown id, and passing false gives
			// the standard-time short name even during daylight time.
			result = result + " " + tz.getDisplayName(false, TimeZone.SHORT);
			holder.longDate.setText(result);
		} else {
			holder.imageDate.setVisibility(View.GONE);
			holder.layoutDate.setVisibility(View.VISIBLE);
			String when = item.getValue(R.string.K_WHEN);
			if (!Utils.isEmpty(when)) {
				// Expects a value like "Mar 14", which gives month "MAR" and day "14". With one
				// token, the day keeps whatever text the recycled view had.
				String[] split = when.split(" ");
				if (split.length >= 1) {
					holder.month.setText(split[0].toUpperCase());
					holder.month.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
				}
				if (split.length >= 2) {
					holder.day.setText(split[1]);
				}
			}

			TimeZone tz = TimeZone.getTimeZone(item.getValue(R.string.K_TIMEZONE));
			holder.longDate.setText(Strings.build(time) + " " + tz.getDisplayName(false, TimeZone.SHORT));
		}

		holder.location.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
		// Without a title, the location line shows city and state and the venue gets its own line,
		// or is hidden. With a title, city, state and venue are joined on the second line, e.g.
		// "Austin, TX, Hall".
		boolean descriptionIsEmpty = TextUtils.isEmpty(item.getValue(R.string.K_TITLE));

		if (descriptionIsEmpty) {
			String location = Strings.build(item.getValue(R.string.K_CITY));

			String state = item.getValue(R.string.K_STATE);
			if (!Utils.isEmpty(state)) {
				location = Strings.build(location, ", ", state);
			}

			holder.location.setText(location);

			String venue = item.getValue(R.string.K_VENUE);
			if (!Utils.isEmpty(venue)) {
				ViewBuilder.infoText(holder.venue, venue, false);
				holder.venue.setVisibility(View.VISIBLE);
				holder.venue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			} else {
				holder.venue.setVisibility(View.GONE);
			}
		} else {
			holder.location.setText(item.getValue(R.string.K_TITLE));

			String location = Strings.build(item.getValue(R.string.K_CITY));
			String state = item.getValue(R.string.K_STATE);
			if (!Utils.isEmpty(state)) {
				location = Strings.build(location, ", ", state);
			}

			String venue = item.getValue(R.string.K_VENUE);
			if (!Utils.isEmpty(venue)) {
				location = Strings.build(location, ", ", venue);
			}

			ViewBuilder.infoText(holder.venue, location, false);
			holder.venue.setVisibility(View.VISIBLE);
		}

		holder.longDate.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		holder.listView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time so it stays correct after moves. A negative
				// value (no position, e.g. while the row is being removed) is ignored.
				if (holder.getAdapterPosition() >= 0) {
					itemClickListener.showTourDetail(holder.getAdapterPosition());
				}
			}
		});
	}

	private DataRow getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * The diff is computed while items still holds the old rows, because the callback is given
	 * this same list object. Clearing it first would leave nothing to compare against.
	 */
	public void setItems(List<DataRow> newItems) {
		final DiffUtil.DiffResult diffResult =
				DiffUtil.calculateDiff(new EventsDiffUtill(newItems, items));
		items.clear();
		items.addAll(newItems);
		diffResult.dispatchUpdatesTo(this);
	}
}
