/*
 * Adapter base whose rows are arbitrary objects. It declares its own items list, which hides the
 * parent's DataRow list, and overrides getCount and getItem to read from that list.
 */
package com.zalralor.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapterObjects extends AbstractListAdapter {
	
	 protected List<Object> items = new ArrayList<Object>();

	public AbstractListAdapterObjects(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null == items ? null : items.get(position);
	}

}
