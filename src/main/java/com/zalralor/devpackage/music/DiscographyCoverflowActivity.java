/*
 * Shows a category's discography albums as a coverflow, supplying album keys, loading and
 * navigation to the shared coverflow base. getItems requests the albums through DataAccess with
 * this activity as the callback, and getTypedData casts the result to DiscographyModel. Picking a
 * cover opens the album detail by GUID, the context menu opens the selected cover's detail image
 * in a photo viewer, and the toggle swaps to the list view.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class DiscographyCoverflowActivity extends DirectoryCoverflowActivity {

	public final static String TAG = DiscographyCoverflowActivity.class.getName();
	
	@Override
	protected int getTitleKey() {
		return DiscographyModel.TITLE;
	}

	@Override
	protected AbstractDataRowModel getTypedData(Object data) {
		return (DiscographyModel) data;
	}

	@Override
	protected void setDefaultTitle() {
		// A title passed in wins; the localized discography caption is only the fallback for an
		// empty one.
		title = (Utils.isEmpty(title)) ? this.getString(R.string.discography) : title;
		GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY);
	}
	
	@Override
	protected void getItems() {
		progress.setVisibility(View.VISIBLE);
		// The URL depends on the current categoryId and is kept in serviceUrl.
		serviceUrl = confMan.getDiscographyUrl(categoryId);
		DataAccess dao = DataAccess.newInstance();
		dao.getData(serviceUrl, AppSections.DISCOGRAPHY, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Intent i = new Intent(this.context, PhotoViewActivity.class);
		// The coverflow's selected item id is cast to int and used as an index into items, so ids
		// must match list positions.
		i.putExtra("thumbnail", UrlUtils.getDetailImageUrl(items.get((int) coverFlow.getSelectedItemId())));
		i.putExtra("id", "");
		i.putExtra("title", title);
		startActivity(i);
	}
	
	@Override
	protected void showDetail(int selectedIndex) {
		DataRow item = items.get(selectedIndex);
		Intent intent = new Intent(context, DiscographyDetailActivity.class);
		intent.putExtra("guid", item.getValue(DiscographyModel.GUID));
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	@Override
	protected View.OnClickListener getOnToggleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View vClick) {
				Intent i = new Intent(context, DiscographyListActivity.class);
				i.putExtra("mCategoryId", categoryId);
				i.putExtra("title", title);
				i.putExtra("initiator", "coverflow");
				startActivity(i);
				// Finishing keeps only one of the coverflow and list screens on the back stack
				// when the user toggles repeatedly.
				finish();
			}
		};
	}
}
