/*
 * RecyclerView adapter for the features list. Each row shows a full-width image whose height is
 * scaled from the row's height value, plus an optional title. Taps are reported back to the
 * ItemClickListener by position. setItems stores the given list by reference, so the adapter draws
 * the caller's list.
 */
package com.zalralor.devpackage.features;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class FeaturesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataRow> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public FeaturesListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.features_item, parent, false);
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        		DataRow item = getItem(position);
        VHItem vh = (VHItem) holder;
        ViewGroup.LayoutParams params = vh.avatar.getLayoutParams();
        int photoHeight = item.getInt(R.string.K_IMG_HEIGHT);
        int width = Utils.getDeviceWidth();
        // Scales a height given against a 320-wide reference to the device width. For example, a
        // height of 160 on a 1080 px wide device gives 160 * 1080 / 320 = 540 px. Multiplying
        // before dividing keeps integer precision.
        params.height = photoHeight * width / 320;
        params.width = width;
        vh.avatar.setLayoutParams(params);
        vh.avatar.requestLayout();

        // No image request is made when the computed size is not positive, for example when the
        // row's height is 0.
        if (params.width > 0 && params.height > 0) {
            // Cancels any earlier load on this recycled view, then loads the new image at exactly
            // the computed size.
            Glide.clear(vh.avatar);

            Glide.with(vh.avatar.getContext())
                    .load(item.getValue(R.string.K_IMGURL))
                    .error(Utils.getPlaceholderId())
                    .crossFade()
                    .centerCrop()
                    .override(params.width, params.height)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vh.avatar);
        }

        String title = item.getValue(R.string.K_TITLE);

        if (TextUtils.isEmpty(title)) {
            vh.title.setVisibility(View.GONE);
        } else {
            // Visibility is reset on every bind because recycled holders may come from rows that
            // had no title.
            vh.title.setVisibility(View.VISIBLE);
            ViewBuilder.titleText(vh.title, title);
        }

        vh.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                itemClickListener.onItemClick(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards against null because setItems stores whatever list it is given.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<DataRow> items) {
        // Keeps the caller's list instead of copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    private static class VHItem extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView avatar;
        public TextView title;

        public VHItem(View itemView) {
            super(itemView);
            listView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
