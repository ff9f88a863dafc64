/*
 * Draws each video row with a large image, title, lock or play indicator, and play, like and
 * comment counts; taps are handled by the base adapter. getView reuses rows through a view holder
 * kept in the view tag. makeView inflates the layout and applies fixed icons, colors and typefaces
 * once, while getView resets every per-row value on each bind, so a recycled view never shows the
 * previous row's state. The indicator follows VideosHelper.getLockState, and the comment counters
 * are hidden when comments are disabled or for one specific app id.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.FontIcon;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract{

  public VideosListAdapterEnhanced(Activity activity) {
    super(activity);
  }

  @Override
  public View getView(int position, View convertView,ViewGroup parent) {
    final DataRow row = items.get(position);
    EnhancedMediaViewHolder holder;
    // A null convertView means a fresh row. Otherwise the holder that makeView stored is read back
    // from the tag.
    if (convertView == null) {
      holder = new EnhancedMediaViewHolder();
      convertView = makeView(parent, holder);
    } else {
      holder = (EnhancedMediaViewHolder)convertView.getTag();
    }
    checkForLocked(row,holder);
    // Loads the detail-size image rather than the list thumbnail, cropped to fill the view, with
    // the placeholder shown if loading fails.
    String largeImageUrl = UrlUtils.getDetailImageUrl(row);
    Glide.with(activity)
        .load(largeImageUrl)
        .asBitmap()
        .centerCrop()
        .error(Utils.getPlaceholderId())
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.mediaImage);
    holder.title.setText(row.getValue(R.string.K_TITLE));
    holder.title.setPadding(10,0,35,0);
    // Visibility is set in both branches because a recycled view may still carry the previous
    // row's state. An empty plays value hides both the icon and the number.
    if (row.getValue(R.string.K_PLAYS).isEmpty()) {
      holder.playImage.setVisibility(View.GONE);
      holder.playCountTxt.setVisibility(View.GONE);
    } else {
      holder.playImage.setVisibility(View.VISIBLE);
      holder.playCountTxt.setVisibility(View.VISIBLE);
      holder.playCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_PLAYS)));
      holder.playCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }
    if (row.getValue(R.string.K_LIKES).isEmpty()) {
      holder.likeImage.setVisibility(View.GONE);
      holder.likeCountTxt.setVisibility(View.GONE);
    } else {
      holder.likeImage.setVisibility(View.VISIBLE);
      holder.likeCountTxt.setVisibility(View.VISIBLE);
      holder.likeCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_LIKES)));
      holder.likeCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }
    // The comment count is set even when makeView has hidden these views.
    holder.commentCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_TOTAL_COMMENTS)));
    holder.commentCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    return ViewBuilder.listViewRow(convertView, position, false);
  }
  /**
   * State 1 shows the locked icon, and state 2 shows the play icon shifted 10 px right. Any other
   * state clears the indicator. Rows with unlock methods other than share or e4m always get state
   * 2 and so show the play icon.
   */
  private void checkForLocked(DataRow item,EnhancedMediaViewHolder holder){
    int state = videosHelper.getLockState(item);
    if (state == 1 || state == 2) {
      if(state == 1) {
        holder.videoIndicator.setText(R.string.ic_locked);
        holder.videoIndicator.setPadding(0, 0, 0, 0);
      } else {
        holder.videoIndicator.setText(R.string.ic_play);
        holder.videoIndicator.setPadding(10, 0, 0, 0);
      }
     } else {
      holder.videoIndicator.setText("");
      holder.videoIndicator.setPadding(0, 0, 0, 0);
     }
    }
  private View makeView(ViewGroup parent, EnhancedMediaViewHolder holder) {
    View convertView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
    holder.title = (TextView)convertView.findViewById(R.id.title);
    holder.title.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
    holder.mediaImage = (ImageView)convertView.findViewById(R.id.media_image);
    holder.statsContainer = (RelativeLayout)convertView.findViewById(R.id.stats_container);
    holder.playImage = (TextView)convertView.findViewById(R.id.play_image);
    holder.playCountTxt = (TextView)convertView.findViewById(R.id.play_count_text);
    holder.likeImage = (TextView)convertView.findViewById(R.id.like_image);
    holder.likeCountTxt = (TextView)convertView.findViewById(R.id.like_count_text);
    holder.commentsImage = (TextView)convertView.findViewById(R.id.comments_image);
    holder.commentCountTxt = (TextView)convertView.findViewById(R.id.comments_count_text);
    holder.likeImage.setText(R.string.ic_like_selected);
    holder.commentsImage.setText(R.string.ic_content_comment);
    holder.playImage.setText(R.string.ic_play);
    holder.videoIndicator = (TextView)convertView.findViewById(R.id.video_indicator);
    // Row-independent styling is applied only here, at inflate time, and is not repeated in
    // getView.
    holder.videoIndicator.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    holder.videoIndicator.setTypeface(FontIcon.iconTypeface);
    holder.playImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    holder.likeImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    holder.commentsImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    holder.playImage.setTypeface(FontIcon.iconTypeface);
    holder.likeImage.setTypeface(FontIcon.iconTypeface);
    holder.commentsImage.setTypeface(FontIcon.iconTypeface);
    // The cast requires the video_circle background in the layout to be a shape drawable. It is
    // tinted with the accent color.
    GradientDrawable video_bg = (GradientDrawable)convertView.findViewById(R.id.video_circle).getBackground();
    video_bg.setColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
    // The holder must be tagged here for getView to read it back when the view is recycled.
    convertView.setTag(holder);
    if(!confMan.isCommentFeatureEnabled()) {
      holder.commentsImage.setVisibility(View.GONE);
      holder.commentCountTxt.setVisibility(View.GONE);
    }
    // This app id always hides the comment counters, whatever the comment feature setting.
    if(ConfigHelper.get().getAppId().equals("93314")){
      holder.commentsImage.setVisibility(View.GONE);
      holder.commentCountTxt.setVisibility(View.GONE);
    }
    return convertView;
  }
}
