package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/** Base of the gallery adapters: the rows shown, the gallery's current view and the pictures' scale type. */
public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected final Activity activity;
	protected List<DataRow> items = new ArrayList<>();
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private View currentView;

	public AbstractGalleryAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<DataRow> items) {
		this.items = items == null ? new ArrayList<DataRow>() : items;
		notifyDataSetChanged();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
