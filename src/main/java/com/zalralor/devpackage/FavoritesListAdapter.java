/*
 * Binds favorite rows to list items. Each row loads its image URL into the avatar through Glide
 * with full disk caching, and shows its body text in the theme's title color. A click reports the
 * bound position to the listener passed to the constructor. setItems keeps the caller's list by
 * reference rather than copying it, so clearItems also empties the list the caller handed over.
 */
package com.zalralor.devpackage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public interface ItemClickListener {
		public void viewFavorite(int position);
	}

	private List<DataRow> items = new ArrayList<DataRow>();
	private ItemClickListener itemClickListener;
	
	public FavoritesListAdapter (ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_item_row, parent, false);
		ViewBuilder.listViewRow(listView, -1);
		
		return new VHItem(listView);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		DataRow item = getItem(position);
		VHItem vh = (VHItem)holder;
		
		String imgUrl = item.getValue(R.string.K_IMGURL);

		Glide.with(vh.avatar.getContext())
				.load(imgUrl)
				.centerCrop()
				.crossFade()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(vh.avatar);

		String body = item.getValue(R.string.K_BODY);
		vh.title.setText(body);
		vh.title.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		// The listener is replaced on every bind, so a recycled row view reports the position of
		// its latest bind.
		vh.listView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemClickListener.viewFavorite(position);
			}
		});
	}
	
	private DataRow getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getItemCount() {
		// Reports 0 when setItems was given null.
		return items == null? 0: items.size();
	}

	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void clearItems() {
		this.items.clear();
		notifyDataSetChanged();
	}
	
    private static class VHItem extends RecyclerView.ViewHolder {
    	public ImageView avatar;
    	public TextView title;
        public View listView;

        public VHItem(View listView) {
            super(listView);
            this.listView = listView;
            avatar = (ImageView) listView.findViewById(R.id.avatar);
            title = (TextView) listView.findViewById(R.id.favorite_body);
        }
    }
	
}
