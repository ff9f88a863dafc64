/*
 * Shows items of one type and category in a coverflow, with the selected item's title beneath it.
 * onCreate reads the item type and controller from the intent, picks a title and analytics screen,
 * wires the coverflow, then requests the items. The data callback posts a runnable that fills the
 * adapter and hides the progress view. Clicking an item opens ItemsDetailActivity, and the toolbar
 * icon switches to DirectoryListActivity with the same type, category, controller and title.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class DirectoryCoverflowActivity extends AbstractSimpleCoverflowActivity {
	
	public static final String TAG = DirectoryCoverflowActivity.class.getName();
	
	private int itemType;
	private String controller = "DirectoryViewController";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);
		// Defaults to 6 when the intent carries no itemType; the value is also passed on to the
		// detail and list screens.
		itemType = getIntent().getIntExtra("itemType", 6);
		// Replaces the field default with the intent value, which is null when the extra is
		// absent; setDefaultTitle checks it with Utils.isEmpty before calling equals.
		controller = getIntent().getStringExtra("controller");
		// Must run after controller is read, since both the title and the tracked screen depend on
		// it.
		setDefaultTitle();
		configToolBar();
		addFontIconToToolBar(R.string.ic_list_style).setOnClickListener(getOnToggleClickListener());
		setActivityStyle();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		coverflowAdapter = new SimpleCoverFlowAdapter(this);
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter, new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
		registerForContextMenu(coverFlow);
		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText( coverflowTitle );
		
		// For this configured app id the title text is drawn black, to go with the white
		// background set in setActivityStyle.
		if(App.get().getString(R.string.app_id).equals("122644")){
			coverflowTitle.setTextColor(Color.BLACK);
		}
		
		// Runs last because it shows progress, which is only looked up above.
		getItems();
	}
	
	/**
	 * A non-empty title is always kept; only an empty one gets a default. For
	 * SpeakersViewController the people title is set first, and the later else branch then leaves
	 * it unchanged because it is no longer empty.
	 */
	protected void setDefaultTitle() {
		if ( !Utils.isEmpty(controller) ){
			if ( controller.equals("SpeakersViewController") ){
				title = Utils.isEmpty(title) ? getString(R.string.people) : title;
				GATrackingHelper.trackScreen(GAScreen.PEOPLE);
			} 
			if ( controller.equals("ItemsViewController") ){
				title = Utils.isEmpty(title) ? getString(R.string.books) : title;
				GATrackingHelper.trackScreen(GAScreen.REVIEW);
			}else {
				title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
				GATrackingHelper.trackScreen(GAScreen.DIRECTORY);
			}
		}else {
			title = Utils.isEmpty(title) ? getString(R.string.directory) : title;
			GATrackingHelper.trackScreen(GAScreen.DIRECTORY);
		}
	}
	
	public void setActivityStyle() {
		
		findViewById( R.id.window_container ).setBackgroundColor( getResources().getColor(R.color.black) );
		if(App.get().getString(R.string.app_id).equals("122644")){
			findViewById( R.id.window_container ).setBackgroundColor( getResources().getColor(R.color.white) );
		}
		((TextView) findViewById(R.id.title)).setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_TITLE_COLOR));
	}


	/***                      PROCESS ITEMS                                                                            ***/
	
	protected void getItems() {
		progress.setVisibility(View.VISIBLE);
		// The URL is built from itemType and categoryId, and the result arrives later through
		// onDataReady.
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}
	
	
	/***             PROCESS HANDLERS               ***/
	
	
	@Override
	protected void onDestroy() {
		// Turns itemsReady off before the base teardown, since onDataReady may still post it
		// through the handler afterwards.
		itemsReady.setEnabled(false);
		super.onDestroy();
	}

	/**
	 * Stores the loaded rows in items, which showDetail and the selection listener index by
	 * coverflow position, then marks the screen initialized.
	 */
	private DataReadyRunnable itemsReady = new DataReadyRunnable() {
		
		@Override
		public void execute() {
			items = getTypedData(data).getData();
			coverflowAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
		
	};


	@Override
	public void onDataReady(Object data) {
		// The data is handed to the runnable and posted rather than applied here, so view updates
		// run on the handler's thread instead of the caller's.
		itemsReady.setData(data);
		handler.post(itemsReady);
	}

	protected AbstractDataRowModel getTypedData(Object data) {
		// Any result that is not an ItemsModel fails here with ClassCastException.
		return (ItemsModel) data;
	}
	
	
	/***                    HELPER METHODS                               ***/
	

	protected void showDetail(int itemPosition) {
		Intent grid = new Intent(context, ItemsDetailActivity.class);
		grid.putExtra("guid", items.get(itemPosition).getValue(R.string.K_GUID));
		grid.putExtra("itemType", itemType);
		startActivity(grid);
	}
	
	protected View.OnClickListener getOnToggleClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent simpleGrid = new Intent(context, DirectoryListActivity.class);
				simpleGrid.putExtra("controller", controller);
				simpleGrid.putExtra("mCategoryId", categoryId);
				simpleGrid.putExtra("title", title);
				simpleGrid.putExtra("itemType", itemType);
				simpleGrid.putExtra("initiator", "coverflow");
				startActivity(simpleGrid);
				// Finishing this screen means toggling back and forth replaces it rather than
				// stacking coverflow and list activities.
				finish();
			}
		};
	}
	
	protected int getTitleKey(){
		return R.string.K_TITLE;
	}


	/***                      INNER CLASSES                                                                            ***/
	
	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			showDetail(position);
		}
	
	}
	
	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			coverflowTitle.setText( items.get(position).getValue(getTitleKey()) );
		}
	
	}

}
