/*
 * Plain holder for a favourite row's title and avatar image.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteViewHolder {
    public TextView title;
    public ImageView avatar;
}
