/*
 * Plain holder for an action row's single text view.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

public class ActionRowViewHolder {
    public TextView actionText;
}
