/*
 * Binds news rows to a RecyclerView list, with footer views placed after the data rows. The
 * fragment feeds pages through setItems, and showBottomProgress decides whether the last footer
 * slot is counted, so the load-more footer appears only while more pages remain. Each data row
 * shows an optional image, a title, an optional body, the elapsed time and a comment count.
 * Tapping a row opens the detail screen for it through the owning fragment.
 */
package com.zalralor.devpackage.news;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Owning fragment, which supplies the title passed to the detail screen and starts that
	 * screen.
	 */
	private NewsListFragment list;
	private NewsActivity mActivity;
	/**
	 * Read once from config. When the list type is "title", body text is never bound and the title
	 * keeps the line count set by its layout.
	 */
	private boolean titleOnly;
	private boolean showBottomProgress = true;
	private List<View> footers = new ArrayList<>();
	private List<DataRow> mValues = new ArrayList<>();
	
	public NewsListAdapter(NewsActivity activity, NewsListFragment fragment) {
		mActivity = activity;
		list = fragment;
		titleOnly = ConfigManager.get().getValue(R.string.K_NEWS_LIST_TYPE).equals("title");
		
	}
	
	@Override
	public int getItemCount() {
		if (mValues == null)	return 0;
		
		// Footers follow the data rows, and one footer slot is dropped when no more pages remain.
		// With 20 rows and one footer, the count is 21 while loading more and 20 when done.
		return showBottomProgress ? mValues.size() + footers.size() : mValues.size() + footers.size() - 1;
	}

	public void setItems(List<DataRow> items, boolean showFooter, int fragmentPos) {
		showBottomProgress = showFooter;
		// The fragment passes its current page here. Page 1 replaces the list, and any later page
		// is appended after the rows already held.
		if (fragmentPos == 1) mValues.clear();
		mValues.addAll(items);
		notifyDataSetChanged();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final ImageView avatar;
		public final TextView title;
		public final TextView body;
		public final TextView timeago;
		public final RelativeLayout commentControl;
		public ViewHolder(final View view) {
			super(view);
			mView = view;
			avatar = (ImageView) view.findViewById(R.id.avatar);
			title = (TextView) view.findViewById(R.id.title);
			body = (TextView) view.findViewById(R.id.description);
			timeago = (TextView) view.findViewById(R.id.timeago);
			commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Positions past the data rows are footers, and their views need no binding.
		if (position >= mValues.size()) return;
		
		final ViewHolder viewHolder = (ViewHolder) holder;
		
		final DataRow row = mValues.get(position);
		final String listImageUrl = UrlUtils.getListImageUrl(row);

		// An empty URL hides the image. Visibility is set in both branches because holders are
		// recycled.
		if(listImageUrl.equals("")) {
			viewHolder.avatar.setVisibility(View.GONE);
		} else {
			viewHolder.avatar.setVisibility(View.VISIBLE);
			Glide.with(mActivity).load(listImageUrl)
							.centerCrop()
							.crossFade()
							.skipMemoryCache(false)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(viewHolder.avatar);
		}
		
		ViewBuilder.RtlText(ViewBuilder.newsContentTitleText(viewHolder.title, row.getValue(R.string.K_TITLE)));
		
		if (!titleOnly) {
			viewHolder.body.setVisibility(View.VISIBLE);
			ViewBuilder.RtlText(ViewBuilder.newsBodyText(viewHolder.body, row.getValue(R.string.K_DESCRIPTION)));
			// With a body line shown, the title is held to one line.
			viewHolder.title.setMaxLines(1);
		}
		
		ViewBuilder.RtlText(ViewBuilder.timeAgoText(
			viewHolder.timeago,
			DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE))
		));

		int commentCount = row.getInt(R.string.K_TOTAL_COMMENTS); 
		ViewBuilder.commentContent(viewHolder.commentControl, commentCount);
		// INVISIBLE keeps the bubble's space in the row layout.
		if (!ConfigManager.get().isCommentFeatureEnabled())
			viewHolder.commentControl.setVisibility(View.INVISIBLE);
		
		ViewBuilder.listViewRow(viewHolder.mView, position, false, null);
		
		viewHolder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured at bind time is what indexes mValues when the row is
				// tapped.
				new PreviewRunnable(position).run();
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		return (position >= mValues.size()) ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every footer view type is built from the first footer view.
		if (viewType == TYPE_FOOTER)
			return new HeaderFooterViewHolder(footers.get(0));

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item_row, parent, false);
		return new ViewHolder(view);
	}

	public void addFooter(View footer) {
		// A footer already held is ignored. A new one is announced at the last position, after all
		// data rows and earlier footers.
		if (!footers.contains(footer)) {
			footers.add(footer);
			notifyItemInserted(mValues.size() + footers.size() - 1);
		}
	}

	/**
	 * Opens the detail screen for the row at a given position. Rows without a guid do nothing when
	 * tapped.
	 */
	private class PreviewRunnable implements Runnable {
		
		private int position;
		
		PreviewRunnable(int position) {
			this.position = position;
		}
		
		public void run() {
			DataRow row = mValues.get(position);
			final String guid = row.getValue(R.string.K_GUID);

			if (!Utils.isEmpty(guid)) {
				Intent intent = new Intent(App.get(), NewsDetailActivity.class);
				intent.putExtra("id", row.getValue(R.string.K_ID));
				intent.putExtra("guid", guid);
				// The title sent is the list fragment's title, not the row's.
				intent.putExtra("title", list.getTitleString());
				intent.putExtra("type", row.getValue(R.string.K_TYPE));
				list.startActivity(intent);
			}
		}
	}
	
	/**
	 * View type ids returned by getItemViewType and checked in onCreateViewHolder.
	 */
	public static final int TYPE_FOOTER = 10002;
	public static final int TYPE_ITEM = 10003;

	public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
		View base;

		public HeaderFooterViewHolder(View v) {
			super(v);
			base = v;

		}
	}
}
