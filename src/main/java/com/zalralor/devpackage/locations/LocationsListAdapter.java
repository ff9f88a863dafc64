/*
 * Binds location rows to a two-line ListView row with a thumbnail, the name and a joined address,
 * and opens the detail screen for a tapped row. getView reuses row views through a
 * SimpleAvatarRowViewHolder stored as the view tag, buildLocationsAddress produces the subtitle,
 * and onItemClick hands the row's id to LocationsDetailActivity as the guid extra.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;

public class LocationsListAdapter extends AbstractListAdapter {

	public static final String TAG = LocationsListAdapter.class.getName();

	public LocationsListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		DataRow row = items.get(position);
		SimpleAvatarRowViewHolder holder;

		// Views are inflated and looked up only for a new row; a recycled convertView already
		// carries its holder in its tag.
		if (convertView == null) {
			holder = new SimpleAvatarRowViewHolder();
			view = mInflater.inflate(R.layout.two_lines_row, parent, false);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.sub_title);
			holder.avatar = (ImageView) view.findViewById(R.id.category_image);
			view.setTag(holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) convertView.getTag();
		}

		String imgUrl = row.getValue(R.string.K_ICON_IMGURL);

		// The thumbnail skips the memory cache but is cached on disk; a load that fails shows the
		// app placeholder instead.
		Glide.with(activity)
				.load(imgUrl)
				.centerCrop()
				.crossFade()
				.skipMemoryCache(true)
				.error(Utils.getPlaceholderId())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.avatar);

		ViewBuilder.contentTitleText(holder.title, row.getValue(R.string.K_NAME));

		// Address as subtitle
		String address = buildLocationsAddress(row);
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// earlier row that had no address.
		if (Utils.isEmpty(address)) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			ViewBuilder.subtitleText(holder.subtitle, address);
		}

		return ViewBuilder.listViewRow(view, position);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);
	}

	private void showPreview(int position) {
		DataRow row = items.get(position);
		// Only the row id is passed, as the guid extra.
		Intent intent = new Intent(App.get(), LocationsDetailActivity.class);
		intent.putExtra("guid", row.getValue(R.string.K_ID));
		activity.startActivity(intent);
	}

	/**
	 * Joins the trimmed address, city, state and postal code, skipping empty parts, each followed
	 * by ", ". For address "A", empty city and state, and postal code "C", the builder holds "A,
	 * C, " and the trailing separator is then cut to give "A, C".
	 */
	public String buildLocationsAddress(DataRow row) {
		StringBuilder addressBuilder = new StringBuilder("");

		String address = row.getValue(R.string.K_ADDRESS).trim();
		if (!Utils.isEmpty(address)) {
			addressBuilder.append(address);
			addressBuilder.append(",");
			addressBuilder.append(" ");
		}

		String city = row.getValue(R.string.K_CITY).trim();
		if (!Utils.isEmpty(city)) {
			addressBuilder.append(city);
			addressBuilder.append(",");
			addressBuilder.append(" ");
		}

		String state = row.getValue(R.string.K_STATE).trim();
		if (!Utils.isEmpty(state)) {
			addressBuilder.append(state);
			addressBuilder.append(",");
			addressBuilder.append(" ");
		}

		String postCode = row.getValue(R.string.K_POSTAL_CODE).trim();
		if (!Utils.isEmpty(postCode)) {
			addressBuilder.append(postCode);
			addressBuilder.append(",");
			addressBuilder.append(" ");
		}

		// Drop the trailing ", "
		int lastIndex = addressBuilder.length();
		// Any appended part adds at least one character plus the two-character separator, so this
		// holds only when something was added; a row with all parts empty returns "".
		if (lastIndex > 2) {
			addressBuilder.replace(lastIndex - 2, lastIndex, "");
		}

		return addressBuilder.toString();

	}
}
