/*
 * RecyclerView adapter for list-style categories. Each row shows an image, the name and a click
 * listener bound to that row. setItems keeps the given list reference and redraws everything. The
 * image is hidden only for the localized "all" row when it lacks an image key; every other row
 * loads its image through Glide.
 */
package com.zalralor.devpackage.categories;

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

import java.util.Arrays;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

    /**
     * Null until setItems is called; getItemCount treats that as empty.
     */
    private List<DataRow> mValues;
    private CategoriesActivity mActivity;

    public CategoriesListAdapter(CategoriesActivity categoriesActivity) {
        this.mActivity = categoriesActivity;
    }

    /**
     * The list is kept by reference, not copied; later changes to it appear only after another
     * notify.
     */
    public void setItems(List<DataRow> categoriesList) {
        mValues = categoriesList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final DataRow category = mValues.get(position);

        String url = category.getValue(R.string.K_ROW_IMAGE);

        // Both conditions must hold: no image key on the row, and a name equal to the localized
        // "all". A row named "all" that does have an image still loads it.
        if (!Arrays.asList(category.keys).contains(R.string.K_ROW_IMAGE)
                && category.getValue(R.string.K_NAME).equals(holder.avatar.getContext().getString(R.string.all))) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            // Visibility is set on both branches because recycled holders may come from a hidden
            // "all" row.
            holder.avatar.setVisibility(View.VISIBLE);
            // Unlike the grid, this load keeps the memory cache, and asBitmap loads a still image.
            Glide.with(holder.avatar.getContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(false)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatar);
        }

        ViewBuilder.contentTitleText(holder.title, category.getValue(R.string.K_NAME));
        // Gets the position so row styling can depend on it.
        ViewBuilder.listViewRow(holder.mView, position);

        // A new listener per bind ties the click to the row now in this holder, not to one from an
        // earlier binding.
        holder.mView.setOnClickListener(new OnCategoryClickListener(mActivity, category));
    }

    @Override
    public int getItemCount() {
        return (mValues == null) ? 0 : mValues.size();
    }


    /**
     * Caches the view lookups so binding avoids repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView avatar;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.category_image);
            title = (TextView) view.findViewById(R.id.name);
        }
    }

}
