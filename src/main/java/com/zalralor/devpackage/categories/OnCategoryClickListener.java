/*
 * Handles a tap on a category, as either a list item click or a plain view click. Rows with more
 * than one child open a nested CategoriesActivity, and other rows launch an action URL.
 */
package com.zalralor.devpackage.categories;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class OnCategoryClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

	private CategoriesActivity activity;
	private boolean clicked = false;
	private DataRow row;
	
	/**
	 * Used as a list item listener: onItemClick picks the row from the activity's categories by
	 * position before execute runs.
	 */
	public OnCategoryClickListener(CategoriesActivity activity) {
		this.activity = activity;
	}
	
	public OnCategoryClickListener(CategoriesActivity activity, DataRow row) {
		this.activity = activity;
		this.row = row;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		row = activity.getCategories().get(index);
		execute();
	}

	private void execute() {
		
		// clicked is reset at the end of the same call, so this guard only blocks calls made while
		// execute is still running.
		if (clicked) {
			return;
		}
		clicked = true;
		
		final String name		= row.getValue(R.string.K_NAME);
		final String url		= row.getValue(R.string.K_URL);
		final String imageUrl	= row.getValue(R.string.K_FEATURED_IMAGE);
		final String categoryId = row.getValue(R.string.K_ID);
		final int    children	= row.getInt(R.string.K_CHILDREN);
		
		
		GATrackingHelper.trackCategorySelected(activity.getController());
		// Rows with 0 or 1 children, such as the synthetic "all" row, take the action branch
		// instead.
		if (children > 1) {
			
			Intent intent = new Intent(activity, CategoriesActivity.class);
			intent.putExtra("controller", activity.getController());
			intent.putExtra("title",	   name);
			intent.putExtra("mCategoryId",row.getValue(R.string.K_ID));
			intent.putExtra("image_url",  imageUrl);
			// This carries the same K_ID value as the earlier put, so the extra keeps that value.
			intent.putExtra("mCategoryId",categoryId);
			activity.startActivity(intent);
		} else {
			
			String actionUrl = url;
			
			// With no URL, one is built from the controller and the id, and it carries the
			// featured image when the row has one.
			if (Utils.isEmpty(actionUrl)) {
				if (Utils.isEmpty(imageUrl)) {
					actionUrl = UrlUtils.buildMoroUrl(activity.getController(), row.getValue(R.string.K_ID), null, null);
				} else {
					actionUrl = UrlUtils.buildMoroUrlWithImage(activity.getController(), row.getValue(R.string.K_ID), null, null, imageUrl);
				}
			}
			(new LaunchActionHelper(activity, actionUrl, AppSections.CATEGORIES, name)).run();
		}
		clicked = false;
	}

	@Override
	public void onClick(View view) {
		execute();
	}

}
