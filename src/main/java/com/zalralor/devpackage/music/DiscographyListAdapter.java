/*
 * Supplies discography content for each row of the shared directory list adapter: the list-size
 * image URL and the album title.
 */
package com.zalralor.devpackage.music;

import android.app.Activity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryListAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

public class DiscographyListAdapter extends DirectoryListAdapter {
	
	public static final String TAG = DiscographyListAdapter.class.getName();
	
	public DiscographyListAdapter(Activity context) {
		super(context);
	}

	@Override
	protected String getImgUrl(DataRow item) {
		return UrlUtils.getListImageUrl(item);
	}

	//Properties related to the list implementation
	@Override
	protected String getTitle(final DataRow item) {
		return item.getValue(DiscographyModel.TITLE);
	}
	
	@Override
	protected String getSubTitle(final DataRow item) {
		// Albums have no subtitle; null is returned rather than an empty string.
		return null;
	}
}
