/*
 * Binds user-authored recent-activity rows: a circular creator avatar, the creator name in bold
 * followed by the summary, the associated content title, a message, and the elapsed time since
 * creation. Rows are recycled through a ViewHolder that makeView builds and stores in the view
 * tag, and getView refills or hides each part on every bind. Tapping a row records a tracking
 * event, then opens the associated content's link, or the creator's link when there is no
 * associated content.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class RecentActivityUserListAdapter extends AbstractListAdapter {
	public static final String TAG = RecentActivityUserListAdapter.class.getName();

	private Activity activity;
	
	public RecentActivityUserListAdapter(Activity c) {
		super(c);
		activity = c;
	}

	@Override
	public View getView(int position, View view, ViewGroup parentView) {
		// Final because the anonymous Glide target below reads it when the bitmap arrives.
		final ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = makeView(parentView, holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		DataRow dataRow = items.get(position);

		ViewBuilder.backgroundStyle(holder.view);
        
		String creatorName = "";
		
		DataRow creatorRow = dataRow.getChild(R.string.K_CREATOR);
		// With no creator row, the avatar's parent container is hidden and creatorName stays
		// empty, so the summary falls back to the summary text alone.
		if (creatorRow != null) {
			
			DataRow thumbImgRow = creatorRow.getChild(R.string.K_THUMBNAIL_IMG);
			String imgUrl = "";
			if (thumbImgRow != null) {
				DataRow urlVal = thumbImgRow.getChild(R.string.K_URLS);
				if (urlVal != null) {
					imgUrl = urlVal.getValue(R.string.K_TWO_X);
				}
			}
			
			// Falls back to the placeholder resource when the creator has no thumbnail
			Object loadModel = imgUrl;
			if (Utils.isEmpty(imgUrl)) {
				loadModel = Integer.valueOf(Utils.getPlaceholderId());
			}
			
			
			// The image is loaded as a bitmap so the target can wrap it in a RoundedBitmapDrawable
			// set to circular before showing it. This happens even for the placeholder resource.
			Glide.with(activity)
					.load(loadModel)
			        .asBitmap()
			        .centerCrop()
			        .skipMemoryCache(false)
			        .diskCacheStrategy(DiskCacheStrategy.ALL)
			        .into(new BitmapImageViewTarget(holder.userImage) {
			            @Override
			            protected void setResource(Bitmap resource) {
			                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
			                circularBitmapDrawable.setCircular(true);
			                holder.userImage.setImageDrawable(circularBitmapDrawable);
			            }
			        });
			
			((View) holder.userImage.getParent()).setVisibility(View.VISIBLE);
			creatorName = creatorRow.getValue(R.string.K_NAME);
        } else {
        		
        	((View) holder.userImage.getParent()).setVisibility(View.GONE);
			
		}
		
		String summaryTxt = Strings.stripPresChars(dataRow.getValue(R.string.K_SUMMARY));

		// The line is hidden only when both the creator name and the summary are empty. Otherwise
		// it shows the name alone, the summary alone, or the name, a space and then the summary.
		if (Utils.isEmpty(creatorName) && Utils.isEmpty(summaryTxt)) {
			holder.summary.setVisibility(View.GONE);
		} else {
			holder.summary.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder("");
			if (Utils.isEmpty(summaryTxt)) {
				sb.append(creatorName);
			} else {
				if (Utils.isEmpty(creatorName)) {
					sb.append(summaryTxt);
				} else {
					sb.append(creatorName)
					   .append(" ")
					   .append(summaryTxt);
				}
			}
			// The helper applies the shared text style first, and the plain text is then replaced
			// by the spannable so the style and the bold span both take effect.
			ViewBuilder.smallTitleText(holder.summary, sb.toString());
			Spannable WordtoSpan = new SpannableString(sb.toString());
			// The bold span covers only the leading creator name. For example, with a 4-character
			// name and the summary "liked a photo", characters 0 to 4 are bold. An empty name
			// gives an empty span.
			WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, creatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.summary.setText(WordtoSpan);
		}
		
		DataRow associatedCont = dataRow.getChild(R.string.K_ASSOCIATED_CONTENT);
		// The title needs both associated content and a non-empty title text; otherwise it is
		// hidden.
		if (associatedCont != null) {
			if (!Utils.isEmpty(associatedCont.getValue(R.string.K_TITLE_TEXT))) {
				ViewBuilder.contentTitleMediumText(holder.title, associatedCont.getValue(R.string.K_TITLE_TEXT));
				holder.title.setVisibility(View.VISIBLE);
	    	} else {
	    		holder.title.setVisibility(View.GONE);
	    	}
		} else {
			holder.title.setVisibility(View.GONE);
		}
		
		String message = dataRow.getValue(R.string.K_MESSAGE);
		if (!Utils.isEmpty(message)) {
			ViewBuilder.titleText(holder.message, message);
			holder.message.setVisibility(View.VISIBLE);
		} else {
			holder.message.setVisibility(View.GONE);
		}

		String created = dataRow.getValue(R.string.K_CREATED);
		// The elapsed-time text comes from DateUtil. When it is empty, the label is hidden rather
		// than shown blank.
		String timeAgo = DateUtil.getTimeElapsed(created);
		if (!Utils.isEmpty(timeAgo)) {
			ViewBuilder.subtitleText(holder.timeAgo, timeAgo);
			holder.timeAgo.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			holder.timeAgo.setVisibility(View.VISIBLE);
		} else {
			holder.timeAgo.setVisibility(View.GONE);
		}
		return ViewBuilder.listViewRow(view, position, false, null);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		// Inflated without attaching to the parent; the list attaches the row itself.
		View view = mInflater.inflate(R.layout.recent_activity_user_item_row, parent, false);
		holder.view = view;

		holder.userImage = (ImageView) view.findViewById(R.id.content_image);
		holder.summary = (TextView) view.findViewById(R.id.summary);
		holder.title = (TextView) view.findViewById(R.id.description);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.timeAgo = (TextView) view.findViewById(R.id.timeago);
		
		view.setTag(holder);
		
		return view;
	}
	
	private static class ViewHolder {
		View view;
		ImageView userImage;
		TextView summary;
		TextView title;
		TextView message;
		TextView timeAgo;
	}
	
	/**
	 * Prefers the associated content's link and uses the creator's link only when there is no
	 * associated content. Returns "" when the row has neither.
	 */
	private String getContentUrl(int position) {
		DataRow dataRow = items.get(position);
		DataRow associatedContent = dataRow.getChild(R.string.K_ASSOCIATED_CONTENT);
		DataRow creator = dataRow.getChild(R.string.K_CREATOR);
		String url = "";
		if (associatedContent != null) {
			url = associatedContent.getValue(R.string.K_LINK);
		} else if (creator != null) {
			url = creator.getValue(R.string.K_LINK_URL);
		}
		
		return url;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The event is recorded before the launch, so it is counted even when launching fails and
		// the error is only logged.
		GATrackingHelper.trackActivitySelectItem();
		try {
        	(new LaunchActionHelper(activity, getContentUrl(position), AppSections.RECENT_ACTIVITY)).run();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
	}
}
