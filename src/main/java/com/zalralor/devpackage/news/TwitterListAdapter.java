/*
 * Binds tweet rows to list row views and opens a news detail screen when a row is tapped. getView
 * reuses recycled rows through a holder that makeView stores in the view tag. It loads the avatar
 * through setImage, then fills the title, body, time-ago and comment count through ViewBuilder.
 * onItemClick wraps the tapped position in a PreviewRunnable and runs it at once, and that
 * runnable reads the row from the shared items list. setItems fills that list, replacing it for
 * page 1 and appending for later pages.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;

import java.util.List;

class TwitterListAdapter extends AbstractListAdapter{
	static final String TAG = TwitterListAdapter.class.getName();
	
	
	TwitterListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		FullAvatarRowViewHolder h;
		
		// A new row inflates the layout and stores its holder as the tag. A recycled row gets that
		// same holder back from the tag, so the cast on the else path depends on makeView having
		// set it.
		if (convertView == null){
			h = new FullAvatarRowViewHolder();
			convertView = makeView(parent, h);
		} else {
			h = (FullAvatarRowViewHolder) convertView.getTag();
		}
		setImage(row, h);
		
		ViewBuilder.timeAgoText(h.title, getString(R.string.twitter_sign) + row.getValue(R.string.K_TITLE));
		h.title.setTypeface(Typeface.DEFAULT_BOLD);
		ViewBuilder.twitterText(h.body, row.getValue(R.string.K_DESCRIPTION));
		ViewBuilder.timeAgoText(h.timeago, DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE)));

		int totalComments = row.getInt(R.string.K_TOTAL_COMMENTS);
		ViewBuilder.commentContent(h.commentControl, totalComments);

		// INVISIBLE keeps the bubble's space in the layout, unlike GONE, so rows keep the same
		// shape whether or not comments are shown.
		if(!confMan.isCommentFeatureEnabled())
			h.commentControl.setVisibility(View.INVISIBLE);

		convertView = ViewBuilder.listViewRow(convertView, position, false, null);

		return convertView;
	}

	// hides the avatar when the row has no image, otherwise loads it
	private void setImage(DataRow row, FullAvatarRowViewHolder h) {
		String listImageUrl = UrlUtils.getListImageUrl(row);
		if (listImageUrl.equals("")) {
			h.avatar.setVisibility(View.GONE);
		} else {
			// VISIBLE is set explicitly because a recycled view may still be GONE from an earlier
			// row that had no image.
			h.avatar.setVisibility(View.VISIBLE);
			// Glide keeps the image in its memory cache and caches every form of it on disk, so
			// scrolling back to a row does not fetch it again.
			Glide.with(activity).load(listImageUrl).centerCrop().crossFade().skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(h.avatar);
		}
	}

	private View makeView(ViewGroup parent, FullAvatarRowViewHolder h) {
		View v = mInflater.inflate(R.layout.twitter_row, parent, false);
		h.body = (TextView) v.findViewById(R.id.body);
		h.title = (TextView) v.findViewById(R.id.title);
		h.timeago = (TextView) v.findViewById(R.id.timeago);
		h.avatar = (ImageView) v.findViewById(R.id.avatar);
		h.commentControl = (RelativeLayout) v.findViewById(R.id.comment_bubble_control);
		v.setTag(h);
		return v;
	}
	
	private boolean isTwitterKind(){
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> v, View view, int position, long id) {
		Runnable elem = new PreviewRunnable(position);
		elem.run();
	}

	/**
	 * Holds only the tapped position. run looks the row up in items when it is called, so the list
	 * must still hold that index.
	 */
	private class PreviewRunnable implements Runnable {
		private int position;
		
		public PreviewRunnable(int position){
			this.position = position;
		}
		
		@Override
		public void run() {
			DataRow row = items.get(position);
			// check if tweet detail
			if (isTwitterKind()) {
				final Intent intent = new Intent(App.get(), TwitterDetailActivity.class);
				intent.putExtra("guid", row.getValue(R.string.K_GUID));
				intent.putExtra("newsType", row.getValue(R.string.K_TYPE));
				activity.startActivity(intent);
			
			} else {
				// A row without a guid opens nothing, so tapping it has no effect. The title extra
				// is always sent as an empty string.
				final String guid = row.getValue(R.string.K_GUID);
				if (!Utils.isEmpty(guid)) {
					final Intent intent = new Intent(App.get(), NewsDetailActivity.class);
					intent.putExtra("id", row.getValue(R.string.K_ID));
					intent.putExtra("guid", guid);
					intent.putExtra("title", "");
					intent.putExtra("type", row.getValue(R.string.K_TYPE));
					activity.startActivity(intent);
				}
			}
		}
	}


	/**
	 * Page 1 clears the list first, so a refresh replaces rows while later pages append. For
	 * example, page 1 with 50 rows and then page 2 with 50 rows leaves 100.
	 */
	void setItems(final List<DataRow> Items, int currpage){
		if (currpage == 1)
			items.clear();
		
		items.addAll(Items);
		notifyDataSetChanged();
	}
}
