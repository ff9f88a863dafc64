/*
 * Renders each item as a two-line row with an avatar, reusing inflated rows through a view holder
 * kept in the view's tag. The image URL, title and subtitle come from overridable getters, so a
 * subclass can change which fields are shown without touching getView.
 */
package com.zalralor.devpackage.items;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;

public class DirectoryListAdapter extends AbstractListAdapter {

	public DirectoryListAdapter(Activity context){
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DataRow item = items.get(position);
		SimpleAvatarRowViewHolder holder;

		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if ( convertView == null ){

			holder = new SimpleAvatarRowViewHolder();
			convertView = mInflater.inflate(R.layout.two_lines_row, parent, false);

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.sub_title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.category_image);
			convertView.setTag(holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) convertView.getTag();
		}

		String imageUrl = getImgUrl(item);
		// Skips the memory cache but caches on disk, and a failed load shows the placeholder
		// image.
		Glide.with(activity)
				.load(imageUrl)
				.centerCrop()
				.crossFade()
				.skipMemoryCache(true)
				.error(Utils.getPlaceholderId())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.avatar);

		String title = getTitle(item);
		ViewBuilder.contentTitleText(holder.title, title);

		String subTitle = getSubTitle(item);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (Utils.isEmpty(subTitle)) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			ViewBuilder.subtitleText(holder.subtitle, subTitle);
		}

		// The row returned is whatever listViewRow gives back for this position.
		convertView = ViewBuilder.listViewRow(convertView, position);
		return convertView;
	}

	protected String getImgUrl(DataRow item) {
		return UrlUtils.getListImageUrl(item);
	}

	protected String getTitle(DataRow item) {
		return item.getValue( R.string.K_TITLE );
	}

	protected String getSubTitle(DataRow item) {
		return item.getValue( R.string.K_SUBTEXT );
	}

}
