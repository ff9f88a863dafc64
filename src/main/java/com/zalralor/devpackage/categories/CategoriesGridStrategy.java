/*
 * Grid presentation of the categories. init must run first: it inflates a GridView, wires the
 * click listener and adapter, and places the grid in the activity's holder. Each dataReady call
 * sets the model on the adapter, refills the shared list with the rows for the stored category id,
 * and hands that list to the adapter.
 */
package com.zalralor.devpackage.categories;

import android.view.LayoutInflater;
import android.widget.GridView;

import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

import java.util.List;

class CategoriesGridStrategy implements CategoriesInterface {

    private CategoriesActivity activity;
    private GridView gridView;
    private String categoryId;
    private CategoriesGridAdapter adapter;

    CategoriesGridStrategy(CategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init(String categoryId) {
        this.categoryId = categoryId;
        gridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.categories_gridlayout, activity.getViewHolder(), false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new OnCategoryClickListener(activity));

        adapter = new CategoriesGridAdapter(this, activity,activity.getController());
        gridView.setAdapter(adapter);
        // Clearing first leaves the grid as the holder's only child.
        activity.getViewHolder().removeAllViews();
        activity.getViewHolder().addView(gridView);
    }

    @Override
    public void dataReady(List<DataRow> categories, CategoriesModel dataModel) {
        // The grid ignores the feature-image flag, so this overload just forwards false.
        dataReady(categories, dataModel, false);
    }

    @Override
    public void dataReady(List<DataRow> categories, CategoriesModel dataModel, boolean isRootCategoryFeatureImageShow){
        // Set before the items so the "all" cell can find its image during the redraw that
        // follows.
        adapter.setDataModel(dataModel);
        // Cleared and refilled rather than replaced, so the activity's getCategories keeps
        // returning the same list.
        categories.clear();
        categories.addAll(dataModel.getCategories(categoryId, true));
        adapter.setItems(categories);
    }
}
