/*
 * Plain holder for a row with avatar, title, body, elapsed-time text and a comment control
 * container.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FullAvatarRowViewHolder {
    public ImageView avatar;
    public TextView title;
    public TextView body;
    public TextView timeago;
    public RelativeLayout commentControl;
}
