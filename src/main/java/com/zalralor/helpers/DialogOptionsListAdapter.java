/*
 * Supplies rows for a dialog option list. Each OptionItem is drawn into the platform's simple
 * dialog item layout, with its caption as the text and an optional icon at the start. setItems
 * replaces the backing list and notifies the attached list view, which then calls getView for each
 * position.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DialogOptionsListAdapter extends BaseAdapter {
    public static final String TAG = DialogOptionsListAdapter.class.getName();

    /**
     * One row: caption is the shown text, icon is a drawable resource id or null for none, and
     * option is a tag the caller can read back through getItem.
     */
    public class OptionItem {
        public String option;
        public String caption;
        public Integer icon;

        public OptionItem(String tag, String caption, Integer icon) {
            this.option = tag;
            this.caption = caption;
            this.icon = icon;
        }
    }

    private LayoutInflater mInflater;
    private List<OptionItem> items = new ArrayList<>();

    public DialogOptionsListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionRowViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder stored as the view
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.select_dialog_item, parent, false);
            viewHolder = new ActionRowViewHolder();
            viewHolder.actionText = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionRowViewHolder) convertView.getTag();
        }
        OptionItem item = items.get(position);
        viewHolder.actionText.setText(item.caption);
        if (item.icon != null) {
            viewHolder.actionText.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        }
        viewHolder.actionText.setCompoundDrawablePadding(Utils.pix(16));

        return convertView;
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the passed list do not
     * show until setItems is called again.
     */
    public void setItems(List<OptionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
