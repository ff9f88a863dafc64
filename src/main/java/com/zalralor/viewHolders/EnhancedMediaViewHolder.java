/*
 * Plain holder for a media item's views: title, image, video indicator and a stats container, with
 * comment, like and play counts whose icons are also TextViews.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EnhancedMediaViewHolder {
    public TextView commentCountTxt;
    public TextView likeCountTxt;
    public TextView playCountTxt;
    public TextView title;
    public TextView commentsImage;
    public TextView likeImage;
    public TextView playImage;
    public ImageView mediaImage;
    public RelativeLayout statsContainer;
    public TextView videoIndicator;
}
