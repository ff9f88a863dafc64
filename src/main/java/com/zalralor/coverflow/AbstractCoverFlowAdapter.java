package com.zalralor.coverflow;

import android.app.Activity;

import com.zalralor.framework.AbstractGalleryAdapter;

/** Base of the adapters a CoverFlow shows: one view per row of its items. */
public abstract class AbstractCoverFlowAdapter extends AbstractGalleryAdapter {

	public AbstractCoverFlowAdapter(Activity activity) {
		super(activity);
	}
}
