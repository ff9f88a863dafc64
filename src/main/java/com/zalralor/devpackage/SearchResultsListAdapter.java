/*
 * Binds search-result DataRows to list rows. Each row shows the item's image, loaded by Glide, its
 * body text, and an icon-font glyph chosen from the item's type. Rows are recycled through a
 * ViewHolder stored as the view's tag, and makeView sets the icon typeface and colour once for
 * each newly inflated view.
 */
package com.zalralor.devpackage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

class SearchResultsListAdapter extends AbstractListAdapter {
	static final String TAG = SearchResultsListAdapter.class.getName();

	SearchResultsListAdapter(Activity activity) {
		super(activity);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final DataRow data = items.get(position);
		ViewHolder holder;
		View v;
		// New views get a fresh holder; recycled views reuse the holder that makeView stored as
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			v = makeView(parent, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
		}

		String path;
		path = data.getValue(R.string.K_IMGURL);
		// A new load is issued on every bind, so a recycled ImageView is given the current row's
		// image, with the placeholder shown while it loads and if it fails.
		Glide
				.with(activity)
				.load(path)
				.centerCrop()
				.crossFade()
				.error(Utils.getPlaceholderId())
				.placeholder(Utils.getPlaceholderId())
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.avatar);

		ViewBuilder.newsTitleText(holder.body, data.getValue(R.string.K_BODY));
		int iconId = getSearchFontIcon(data.getValue(R.string.K_TYPE));
		// -1 occurs only for a null type, which leaves the icon blank.
		holder.typeIcon.setText(iconId == -1 ? "" : activity.getString(iconId));
		return ViewBuilder.listViewRow(v, position, true);
	}

	private int getSearchFontIcon(String type) {
		if (type == null) {
			return -1;
		}
		// "photos" and "showphotos" share one icon, and any other non-null type falls back to the
		// posts icon.
		switch (type) {
			case "music":
				return R.string.ic_activity_audio;
			case "news":
				return R.string.ic_activity_news;
			case "photos":
			case "showphotos":
				return R.string.ic_activity_photo;
			case "shows":
				return R.string.ic_activity_event;
			case "videos":
				return R.string.ic_activity_video;
			default:
				return R.string.ic_fanwall_posts;
		}
	}

	private View makeView(ViewGroup parent, ViewHolder holder) {
		View v = mInflater.inflate(R.layout.search_result_item_row, parent, false);

		holder.body = (TextView) v.findViewById(R.id.body);
		holder.avatar = (ImageView) v.findViewById(R.id.image);
		holder.typeIcon = (TextView) v.findViewById(R.id.type);
		holder.typeIcon.setTypeface(FontIcon.iconTypeface);
		holder.typeIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));

		// The holder is stored as the tag so getView can reuse it when this view comes back as
		// convertView.
		v.setTag(holder);

		return v;
	}

	private static class ViewHolder {
		TextView body;
		ImageView avatar;
		TextView typeIcon;
	}
}
