/*
 * Binds a list of venue DataRows to RecyclerView rows. Each row shows the venue name and either
 * the venue's image or a fallback font icon. Theme colours are applied once per view holder when
 * it is created. Taps are passed on to the ItemClickListener with the bound position.
 */
package com.zalralor.devpackage.locations;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

class VenuesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataRow> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void showVenueDetail(int position);
    }

    public VenuesListAdapter(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The views are looked up once per inflated row. Theme colours are set here, so rebinding does
     * not repeat them.
     */
    private static class VHItem extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView avatar;
        public FontIcon defaultAvatar;
        public TextView title;

        public VHItem(View itemView) {
            super(itemView);
            listView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            title = (TextView) itemView.findViewById(R.id.title);

            defaultAvatar = (FontIcon) itemView.findViewById(R.id.default_avatar);
            defaultAvatar.setTextColor(
                    ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
            itemView.findViewById(R.id.avatar_wrapper).setBackgroundColor(
                    ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.venues_list_item, parent, false);
        ViewBuilder.listViewRow(cell, -1);
        return new VHItem(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataRow item = getItem(position);
        VHItem holderView = (VHItem) holder;

        final String imageUrl = item.getValue(R.string.K_IMAGE);
        boolean hasImage = !TextUtils.isEmpty(imageUrl);

        holderView.avatar.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
        holderView.defaultAvatar.setVisibility(hasImage ? View.INVISIBLE : View.VISIBLE);
        // A recycled row may still hold the previous venue's image or a pending load. Clearing
        // both stops an old image from showing on a new row.
        holderView.avatar.setImageDrawable(null);
        Glide.clear(holderView.avatar);

        if (hasImage) {
            Glide.with(holderView.avatar.getContext())
                 .load(imageUrl)
                 .centerCrop()
                 .crossFade()
                 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                 .into(holderView.avatar);
        }

        String title = item.getValue(R.string.K_NAME);
        ViewBuilder.titleText(holderView.title, title);
        
        // The listener captures the position given at bind time and passes it to showVenueDetail.
        holderView.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.showVenueDetail(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == items ? 0 : items.size();
    }

    /**
     * Keeps the given list itself, so later changes to that list show up after the next notify.
     */
    public void setItems(List<DataRow> dataRows) {
        items = dataRows;
        notifyDataSetChanged();
    }

    /**
     * Clears whatever list was last passed to setItems, so the caller's list is emptied too.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
