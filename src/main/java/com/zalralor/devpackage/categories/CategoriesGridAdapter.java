/*
 * Binds category rows to grid cells, each showing the row's name and an image loaded through
 * Glide. Cells are inflated once and then recycled through convertView. The row whose name equals
 * the localized "all" string takes its image from the category model instead of the row. For that
 * reason setDataModel has to be called before such a row is drawn.
 */
package com.zalralor.devpackage.categories;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

class CategoriesGridAdapter extends AbstractListAdapter {

    private Activity activity;
    private CategoriesModel dataModel;

    CategoriesGridAdapter(CategoriesGridStrategy categoriesGridStrategy, Activity activity, String controller) {
        super(activity);
       this.activity = activity;

    }

    /**
     * Needed before any "all" row is drawn; the grid strategy sets it before handing over the
     * items.
     */
    void setDataModel(CategoriesModel dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return initPhotosGridItem(convertView, parent, items.get(position));
    }

        /**
         * A recycled cell is reused as is; the title and image are always reset, so no data from
         * an earlier row remains.
         */
        private View initPhotosGridItem(View convertView, ViewGroup parent, DataRow row) {
            View grid;
            if (convertView == null) {
                grid = mInflater.inflate(R.layout.categories_grid_photos, parent, false);
            } else {
                grid = convertView;
            }

            final TextView title = (TextView) grid.findViewById(R.id.title);

            String name = row.getValue(R.string.K_NAME);
            ViewBuilder.contentTitleText(title, name);

            final ImageView image = (ImageView) grid.findViewById(R.id.category_image);

            String imageUrl = row.getValue(R.string.K_ROW_IMAGE);
            // The comparison uses the localized string, so the special case depends on the server
            // name matching the current language.
            if (Utils.isEqual(name, getString(R.string.all))) {
                imageUrl = dataModel.getAllImage();
            }
            // The memory cache is skipped, but the disk cache keeps both source and transformed
            // images, so rebinding reloads from disk. Failed loads show the app placeholder.
            Glide.with(activity)
                    .load(imageUrl)
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);

            return grid;
    }

}
