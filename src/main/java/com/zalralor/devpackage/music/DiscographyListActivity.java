/*
 * Lists a category's discography albums in a divider-less list on top of the shared directory list
 * base. setValues wires a DiscographyListAdapter to the list view and sets the title; getItems
 * requests the albums through DataAccess with this activity as the callback, and getTypedData
 * casts the result to DiscographyModel. Tapping a row opens the album detail by GUID, and the
 * toggle replaces this screen with the coverflow view.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class DiscographyListActivity extends DirectoryListActivity {

	public final static String TAG = DiscographyListActivity.class.getName();
	
	@Override
	public void setValues() {
		listAdapter = new DiscographyListAdapter(this);
		ListView listview = (ListView) findViewById(R.id.androidlist);
		listview.setAdapter(listAdapter);
		ViewBuilder.listViewWithoutDivider(listview, listAdapter, new OnDiscClickListener());
		// A title passed in wins; otherwise the localized discography caption is used.
		title = (Utils.isEmpty(title)) ? this.getString(R.string.discography) : title;
	}
	
	@Override
	protected void getItems() {
		progress.setVisibility(View.VISIBLE);
		// Same request as the coverflow screen, built from the current categoryId.
		serviceUrl = confMan.getDiscographyUrl(categoryId);
		DataAccess dao = DataAccess.newInstance();
		dao.getData(serviceUrl, AppSections.DISCOGRAPHY, this);
	}


	private class OnDiscClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			Intent intent = new Intent(context, DiscographyDetailActivity.class);
			// The click position indexes values directly, so values must stay in the same order as
			// the adapter's rows.
			DataRow item = values.get(position);
			intent.putExtra("guid", item.getValue(DiscographyModel.GUID));
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	//returns Discography model
	@Override
	public AbstractDataRowModel getTypedData(Object data) {
		return (DiscographyModel) data;
	}

	//when toggled to coverflow mode
	@Override
	protected View.OnClickListener getOnToggleClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View vClick) {
				Intent i = new Intent(context, DiscographyCoverflowActivity.class);
				i.putExtra("mCategoryId", categoryId);
				i.putExtra("title", title);
				// Passes the list-section constant as initiator, where the coverflow screen passes
				// the literal "coverflow".
				i.putExtra("initiator", AppSections.DISCOGRAPHY_LIST);
				startActivity(i);
				// Finishing leaves only the coverflow screen on the back stack after toggling.
				finish();
			}
		};
	}
}
