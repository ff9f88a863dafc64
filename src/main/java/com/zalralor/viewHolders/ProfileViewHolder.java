/*
 * Plain holder for a profile row's four text views: label, value, arrow and icon.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

public class ProfileViewHolder {
    public TextView actionText;
    public TextView actionValue;
    public TextView actionArrow;
    public TextView actionIcon;
}
