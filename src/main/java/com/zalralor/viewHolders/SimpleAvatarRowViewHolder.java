/*
 * Plain holder for an avatar row with a title and a subtitle.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class SimpleAvatarRowViewHolder {
    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
}
