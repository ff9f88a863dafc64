/*
 * Shows a list of Player rows in a RecyclerView. onCreateViewHolder inflates the item_staff layout
 * and wraps it in a VHItem whose fields ButterKnife fills; onBindViewHolder then fills the image,
 * name and role from the player at that position. setItems replaces the list and clearItems
 * empties it, each followed by a full notifyDataSetChanged refresh. A tap on a row is passed to
 * the ItemClickListener given to the constructor.
 */
package com.zalralor.devpackage.roster.player.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;
import com.zalralor.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class PlayersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setItems is called; after setItems this holds
     * the caller's own list, which clearItems then empties.
     */
    private List<Player> items = new ArrayList<>();

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void viewPlayer(final Player player);
    }

    public PlayersListAdapter(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_staff, parent, false);
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Player item = getItem(position);
        final VHItem row = (VHItem) holder;

        String src = item.getImage();
        Context context = row.mImage.getContext();
        // Loads the player's image source as a bitmap, center-cropped, and shows the placeholder
        // from Utils if the load fails; DiskCacheStrategy.ALL keeps both source and transformed
        // images on disk, and the memory cache stays in use.
        Glide.with(context)
                .load(src)
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(row.mImage);

        // String concatenation turns a null first or last name into the text "null".
        String name = item.getFirstName() + " " + item.getLastName();

        row.mTextName.setText(name);
        row.mTextPosition.setText(item.getRole());

        // The listener is set again on every bind, so a recycled row reports the player currently
        // bound to it rather than the one it first showed.
        row.mListItem.setOnClickListener(view -> itemClickListener.viewPlayer(item));
    }

    private Player getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(final List<Player> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_item)
        LinearLayout mListItem;

        @BindView(R.id.image)
        ImageView mImage;

        @BindView(R.id.text_name)
        StyledTextView mTextName;

        @BindView(R.id.text_position)
        StyledTextView mTextPosition;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
