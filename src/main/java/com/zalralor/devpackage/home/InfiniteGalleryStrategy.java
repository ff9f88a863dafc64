/*
 * Shows the home rows in an endlessly scrolling gallery with a page indicator. init wires the
 * view, adapter and click listener, then starts near the middle of the adapter's range. Click
 * positions past the real data are folded back to a row index before the inherited click handling
 * runs. The adapter is created in init, so resume depends on init having run first.
 */
package com.zalralor.devpackage.home;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.InfiniteGalleryAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;

import java.util.List;

class InfiniteGalleryStrategy extends AbstractHomeStrategy {

	static final String		TAG	= InfiniteGalleryStrategy.class.getName();
	
	private InfiniteGalleryAdapter	galleryAdapter;
	
	private InfiniteGallery			gallery;
	
	private FragmentActivity mActivity;
	
	InfiniteGalleryStrategy(final FragmentActivity act, final List<DataRow> data) {
		super(act, data);
		this.mActivity = act;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, int position, final long id) {
		// Positions inside the data pass through unchanged. For example, with 5 rows and a help
		// value of 3, position 12 maps to (12 + 3) % 5 = 0.
		if (position >= data.size()) {
			position = (position + galleryAdapter.getHelpVal()) % data.size(); 
		}
		super.onItemClick(adapterView, view, position, id);
	}

	@Override
	public void init() {
		gallery = home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		
		final PageControl pageControl = home.findViewById(R.id.pictures_page_control);
		// The indicator is given the real row count, not the adapter's larger count.
		gallery.setPageControl(pageControl, data.size());
		gallery.setOnItemClickListener(this);

		galleryAdapter = new InfiniteGalleryAdapter(mActivity);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		galleryAdapter.setItems(data);
		gallery.setAdapter(galleryAdapter);
		
		final int helpVal = galleryAdapter.getCount() / 2;
		// Starting at half the adapter count leaves room to scroll both ways. The value is rounded
		// down to a multiple of 3, so a count of 1000 gives 500 and then 498.
		gallery.setSelection(helpVal - helpVal % 3);
	}
	
	@Override
	public void resume() {
		super.resume();
		// Refreshes the adapter after the inherited resume handling.
		galleryAdapter.notifyDataSetChanged();
	}
}
