/*
 * Binds official recent-activity rows for a list: each row shows a summary, a formatted creation
 * date and a type icon, plus an optional card of associated content with a title, a subtitle, a
 * rounded thumbnail and an action button. getView reuses inflated rows through a ViewHolder kept
 * in the view tag, which makeView builds once, and then refills every field from the DataRow at
 * that position. Because rows are recycled, most branches set visibility both ways so a view does
 * not keep content from an earlier row. A row click resolves a URL with getContentUrl, the action
 * button carries its own URL, and both go through LaunchActionHelper.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import com.zalralor.views.FontIcon;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecentActivityOfficialListAdapter extends AbstractListAdapter {
	public static final String TAG = RecentActivityOfficialListAdapter.class.getName();

	/**
	 * Kept as an Activity so it can be passed to Glide and LaunchActionHelper, which need it
	 * beyond the base adapter's setup.
	 */
	private Activity activity;
	
	public RecentActivityOfficialListAdapter(Activity c) {
		super(c);
		activity = c;
	}

	@Override
	public View getView(int position, View view, ViewGroup parentView) {
		// A new holder is made only when no recycled view is offered; otherwise the holder stored
		// by makeView is read back from the tag.
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = makeView(parentView, holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		DataRow dataRow = items.get(position);
		
		ViewBuilder.backgroundStyle(holder.view);
		
		holder.cardView.setCardBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
        ViewBuilder.smallTitleText(holder.summary, Strings.stripPresChars(dataRow.getValue(R.string.K_SUMMARY)));
        // The creation value is shown as a full date in the "MMMM dd, yyyy" pattern, not as
        // elapsed time.
        ViewBuilder.timeAgoText(holder.timeago, DateUtil.getDateTimeFormatted(dataRow.getValue(R.string.K_CREATED), "MMMM dd, yyyy"));
        
        String type = dataRow.getValue(R.string.K_TYPE);
        // An unknown or missing type gives -1, so the icon text is cleared rather than left
        // showing the icon of a recycled row.
        int iconRes = getActivityFontIcon(type);
        if (iconRes != -1) {
        	holder.activityTypeIcon.setText(iconRes);
        } else {
        	holder.activityTypeIcon.setText("");
        }
        holder.activityTypeIcon.setTypeface(FontIcon.iconTypeface);
        // The glyph takes the content background color so it stands out against the icon layout,
        // which makeView tints with the content icon color.
        holder.activityTypeIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        DataRow associatedContent = dataRow.getChild(R.string.K_ASSOCIATED_CONTENT);

        if (associatedContent != null) {

        	holder.line.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        	// Becomes true when a title or subtitle is shown; it decides the card width further
        	// down.
        	boolean hasDescr = false;
        	
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_TITLE_TEXT))) {
				ViewBuilder.contentTitleText(holder.title, associatedContent.getValue(R.string.K_TITLE_TEXT));
				holder.title.setVisibility(View.VISIBLE);
				hasDescr = true;
			} else {
				holder.title.setVisibility(View.GONE);
			}

			// The subtitle prefers the detail text, falls back to the attribution, and is hidden
			// only when both are empty.
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_DETAIL_TEXT))) {
				ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_DETAIL_TEXT));
				holder.subTitle.setVisibility(View.VISIBLE);
				hasDescr = true;
			} else {
				if (!Utils.isEmpty(associatedContent.getValue(R.string.K_ATTRIBUTION))) {
					ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_ATTRIBUTION));
					holder.subTitle.setVisibility(View.VISIBLE);
					hasDescr = true;
				} else {
					holder.subTitle.setVisibility(View.GONE);
				}
			}
        	
        	DataRow thumbImgRow = associatedContent.getChild(R.string.K_THUMBNAIL_IMG);
			
        	// Hidden up front so a recycled row that showed a thumbnail does not keep it when this
        	// item has no thumbnail row.
        	holder.contentImage.setVisibility(View.GONE);
        	if (thumbImgRow != null) {
				
				String imgUrl = "";
				DataRow urlVal = thumbImgRow.getChild(R.string.K_URLS);
				if (urlVal != null) {
					// Only the K_TWO_X URL is used; if either level is missing, imgUrl stays empty
					// and the image stays hidden.
					imgUrl = urlVal.getValue(R.string.K_TWO_X);
				}
				
				if (!Utils.isEmpty(imgUrl)) {
					Glide.with(activity)
						.load(imgUrl)
				        .centerCrop()
				        .listener(new RequestListener<String, GlideDrawable>() {
				            @Override
				            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					            // On a failed load the placeholder is shown; returning false still
					            // lets Glide carry on with its normal failure handling.
					            holder.contentImage.setImageResource(Utils.getPlaceholderId());
				                return false;
				            }
				
				            @Override
				            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				                return false;
				            }
				        })
				        .bitmapTransform(new RoundedCornersTransformation(activity, 2, 0, RoundedCornersTransformation.CornerType.ALL))
				        .crossFade()
				        .skipMemoryCache(false)
				        .diskCacheStrategy(DiskCacheStrategy.ALL)
				        .into(holder.contentImage);
	                // Shown as soon as the request is queued, so the view is visible while Glide
	                // loads into it.
	                holder.contentImage.setVisibility(View.VISIBLE);
				} else {
					holder.contentImage.setVisibility(View.GONE);
				}
			}
        	
        	String actionUrl = associatedContent.getValue(R.string.K_ACTION_URL);
        	String actionTitle = associatedContent.getValue(R.string.K_ACTION_TITLE);
        	
        	// The action button is hidden when there is no action URL or when the URL contains
        	// "itunes"; otherwise it shows the uppercased action title.
        	if (Utils.isEmpty(actionUrl) || actionUrl.contains("itunes")) {
        		holder.actionLayout.setVisibility(View.GONE);
        	} else {
        		ViewBuilder.price(holder.actionTV, actionTitle.toUpperCase());
        		holder.actionLayout.setVisibility(View.VISIBLE);
        		// A new listener is set on every bind, replacing the one from any earlier row that
        		// used this view.
        		holder.actionLayout.setOnClickListener(new OnActionClickRunnable(actionUrl));
        	}
        	
        	final ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        	// With a title or subtitle, the card gets the width captured at inflation; without
        	// either, its width is set to the card's height value. For example, with a layout
        	// height of 80 and no text, the width becomes 80.
        	params.width = hasDescr ? holder.cardWidth : params.height;
            holder.cardView.setLayoutParams(params);
        	holder.associatedContent.setVisibility(View.VISIBLE);
        } else {
        	holder.associatedContent.setVisibility(View.GONE);
        }
        
		return ViewBuilder.listViewRow(view, position, false, null);
	}
	
	/**
	 * Click listener for the action button that records a select-item tracking event and then
	 * launches the stored action URL in the recent-activity section.
	 */
	private class OnActionClickRunnable implements View.OnClickListener {

		private String actionUrl;
		
		public OnActionClickRunnable(String acUrl) {
			actionUrl = acUrl;
		}
		
		@Override
		public void onClick(View v) {
			GATrackingHelper.trackActivitySelectItem();
        	(new LaunchActionHelper(activity, actionUrl, AppSections.RECENT_ACTIVITY)).run();
		}
		
	}
	
	/**
	 * Maps the type string to an icon string resource, for example "shows" becomes EVENT and then
	 * ic_activity_event. Matching ignores case, and null or unmatched input returns -1.
	 */
	private int getActivityFontIcon(String type) {
		RecentActivityType activityType = RecentActivityType.getActivityType(type);
		
		if (activityType == null) {
			return -1;
		}
		
		switch (activityType) {
			case EVENT : return R.string.ic_activity_event;
			case NEWS : return R.string.ic_activity_news;
			case PHOTO : return R.string.ic_activity_photo;
			case AUDIO : return R.string.ic_activity_audio;
			case VIDEO : return R.string.ic_activity_video;
			default : return -1;
		}
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.recent_activity_official_item_row, parent, false);
		holder.view = view;

		holder.activityTypeLayout = (LinearLayout) view.findViewById(R.id.icon_official_layout);
		// The icon layout's background must be a GradientDrawable for this cast; it is tinted once
		// here and not on each bind.
		GradientDrawable iconLayoutDrawable = (GradientDrawable)holder.activityTypeLayout.getBackground();
		iconLayoutDrawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		
		holder.activityTypeIcon = (FontIcon) view.findViewById(R.id.icon_official);
		holder.summary = (TextView) view.findViewById(R.id.summary);
		holder.timeago = (TextView) view.findViewById(R.id.timeago);
		holder.associatedContent = (LinearLayout) view.findViewById(R.id.associated_content);
		holder.line = (ImageView) view.findViewById(R.id.line);
		holder.cardView = (CardView) view.findViewById(R.id.card);
		// The width from the layout is saved before any bind changes it. getView writes into the
		// same LayoutParams object, so this saved value is the only way to restore the width on a
		// recycled row.
		holder.cardWidth = holder.cardView.getLayoutParams().width;
		
		holder.title = (TextView) view.findViewById(R.id.subtitle);
		
		holder.actionTV = (TextView) view.findViewById(R.id.action);
		holder.actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
		holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
		holder.subTitle = (TextView) view.findViewById(R.id.detail);
		
		// Stored so getView can fetch the holder again when this view comes back for reuse.
		view.setTag(holder);
		
		return view;
	}
	
	private static class ViewHolder {
		View view;
		LinearLayout activityTypeLayout;
		FontIcon activityTypeIcon;
		TextView summary;
		TextView timeago;
		LinearLayout associatedContent;
		ImageView line;
		
		CardView cardView;
		int cardWidth;
		
		TextView title;
		LinearLayout actionLayout;
		TextView actionTV;
		ImageView contentImage;
		TextView subTitle;
	}
	
	/**
	 * A row with associated content always uses that content's link, even when it is empty. The
	 * creator's link is used only when there is no associated content, and "" is returned when
	 * neither exists.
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
		// Any failure while launching is logged with TAG and not thrown, so a bad URL does not
		// crash the list.
		try {
        	(new LaunchActionHelper(activity, getContentUrl(position), AppSections.RECENT_ACTIVITY)).run();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
	}
}
