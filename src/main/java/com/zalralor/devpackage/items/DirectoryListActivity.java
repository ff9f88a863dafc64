/*
 * Lists items of one type and category, loaded fresh from the service, in a divider-less list of
 * avatar rows. onCreate reads the extras, builds the adapter and title, sets up the toolbar and
 * ads, then requests data. The ready runnable refills the shared values list, hands it to the
 * adapter and requests an ad, while the error runnable only hides the progress view. Tapping a row
 * opens ItemsDetailActivity, and the toolbar icon, unless hidden for one app id, switches to
 * DirectoryCoverflowActivity.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListActivity extends BaseActivity {

	public static final String TAG = DirectoryListActivity.class.getName();
		
	protected RelativeLayout progress;
	protected AbstractListAdapter listAdapter;
	private String controller = "ItemsViewController";
	protected int itemType = 1;
	/**
	 * One list instance is shared with the adapter and the click listener, so a row position
	 * indexes it directly.
	 */
	protected List<DataRow> values = new ArrayList<DataRow>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_list_empty_view);
		// Must run before setValues and getItems, which read the controller, itemType and
		// categoryId set here.
		processExtras();
		setValues();
		configToolBar();
		if(!isCoverflowHidden()) addFontIconToToolBar(R.string.ic_coverflow_style).setOnClickListener(getOnToggleClickListener());
		initAdNetwork();
		ViewBuilder.windowBackground( findViewById(R.id.window_container) );

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		getItems();
	}
	
	/**
	 * A non-empty title is kept. Otherwise Speakers gives people, Items gives books and anything
	 * else gives directory, with the Speakers title surviving the later else because it is then
	 * non-empty.
	 */
	public void setValues(){
		RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		listAdapter = new DirectoryListAdapter(this);
		ListView lv = (ListView) content.findViewById(R.id.androidlist);
		lv.setAdapter(listAdapter);
		ViewBuilder.listViewWithoutDivider( lv, listAdapter, new OnDirectoryItemClickListener() );
		
		if ( !Utils.isEmpty(controller) ){
			if ( controller.equals("SpeakersViewController") ){
				title = Utils.isEmpty(title) ? getString(R.string.people) : title;
			} 
			if ( controller.equals("ItemsViewController") ){
				title = Utils.isEmpty(title) ? getString(R.string.books) : title;
			}else {
				title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
			}
		}else {
			title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
		}
	}
	
	protected void getItems() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		// Uses getFreshData, where the coverflow screen calls getData.
		DataAccess.newInstance().getFreshData(serviceUrl, "Items", this);
	}
	
	@Override
	protected void processExtras() {
		super.processExtras();
		if (extras != null) {
			// An empty or missing controller extra leaves the default ItemsViewController in
			// place.
			if ( !Utils.isEmpty(extras.getString("controller")) ){
				controller = extras.getString("controller");
			}
			if ( extras.containsKey("itemType") ){
				itemType = extras.getInt("itemType");
			}
			if ( extras.containsKey("mCategoryId") ){
				categoryId = extras.getString("mCategoryId");
			}
		}
	}
	
	protected boolean isCoverflowHidden() {
		// Putting the literal first makes a null app id give false instead of throwing.
		return "122623".equals( ConfigManager.get().getAppId() );
	}
	
	
	/***             PROCESS HANDLERS               ***/
	
	
	@Override
	protected void onDestroy() {
		// Both runnables are turned off before the base teardown, since callbacks may still post
		// them through the handler afterwards.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	
	@Override
	public void onDataError(Exception ex) {
		// The exception is not inspected; the only reaction is hiding the progress view.
		handler.post(error);
	}

	protected DataReadyRunnable dataReady = new DataReadyRunnable() {
		
		@Override
		public void execute() {
			// Clearing and refilling keeps the same list object that the adapter and click
			// listener already hold.
			values.clear();
			values.addAll(getTypedData(data).getData());
			listAdapter.setItems(values);
			requestAd();
			progress.setVisibility(View.GONE);
		}
		
	};
	
	private StateCheckRunnable error = new StateCheckRunnable() {
		
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};
	

	 @Override
	public void onDataReady(Object data) {
	  dataReady.setData(data);
	  handler.post(dataReady);
	}
	
	/**
	 * Any result that is not an ItemsModel throws ClassCastException.
	 */
	public AbstractDataRowModel getTypedData( Object data ){
		return (ItemsModel) data;
	}
	
	/***                    HELPER METHODS                               ***/
	

	protected View.OnClickListener getOnToggleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent grid = new Intent(context, DirectoryCoverflowActivity.class);
				grid.putExtra("mCategoryId", categoryId);
				grid.putExtra("controller", controller);
				grid.putExtra("itemType", itemType);
				grid.putExtra("title", title);
				grid.putExtra("initiator", AppSections.DIRECTORY_LIST);
				startActivity(grid);
				finish();
			}
		};
	}

	
	
	/***                      INNER CLASSES                                                                            ***/
	
	private class OnDirectoryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			DataRow item = values.get(position);
			Intent listGrid = new Intent(context, ItemsDetailActivity.class);
			listGrid.putExtra("guid", item.getValue(R.string.K_GUID));
			listGrid.putExtra("itemType", itemType);
			startActivity(listGrid);
		}
		
	}
	
}
