/*
 * Lists the in-app purchase items returned by the service, and opens either a purchase preview or
 * the unlocked content. onCreate builds the list and requests the data at once. DataAccess calls
 * onDataReady or onDataError, and each posts its runnable to the handler for the view updates. If
 * exactly one item comes back, it is opened at once and the activity finishes, so the list is
 * skipped. A tap calls viewItem with the row's position, which indexes the shared items list.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.InAppPurchaseListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows user their available InApp Purchase items 
 * 
 */
public class InAppPurchaseListActivity extends BaseActivity implements InAppPurchaseListAdapter.ItemClickListener {
	public static final String TAG = InAppPurchaseListActivity.class.getName();
	
	private InAppPurchaseListModel inAppPurchaseListModel;
	private List<DataRow> items = new ArrayList<DataRow>();
	private InAppPurchaseListAdapter listAdapter;
	private RelativeLayout progress;
	/**
	 * Gives the adapter the same items list, then marks the activity initialized so later progress
	 * shows in the title bar.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progressOn(false);
			initialized = true;
		}
	};
	private Runnable error = new Runnable() {
		public void run() {
			progressOn(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		
		configToolBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);

		// List Adapter
		listAdapter = new InAppPurchaseListAdapter(this);

		// recycler view
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setAdapter(listAdapter);
		
		getListData();
	}
	
	private void getListData() {
		progressOn(true);
		
		serviceUrl = confMan.getInAppPurchaseUrl();
		DataAccess.newInstance().getData(serviceUrl, AppSections.INAPPPURCHASELIST, this);
	}
	
	/**
	 * Turning off hides both indicators. Turning on uses the large view before the first load and
	 * the title-bar indicator after it.
	 */
	private void progressOn(boolean isOn) {
		if (!isOn) {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		} else if (initialized) {
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void onDataError(Exception e) {
		handler.post(error);
	}

	/**
	 * The rows are refilled here in the callback, before the runnable is posted. With exactly one
	 * row, the first is opened and the activity finishes.
	 */
	public void onDataReady(Object data) {
		inAppPurchaseListModel = (InAppPurchaseListModel)data;
		items.clear();
		items.addAll(inAppPurchaseListModel.getData());
		handler.post(dataReady);
		if (items.size() == 1)
			viewItemAndFinishActivity(0);
	}
	
	private void viewItemAndFinishActivity(int position) {
		viewItem(position);
		finish();
	}
	
	@Override
	public void viewItem(int position) {
		DataRow item = items.get(position);			
		String url = item.getValue(R.string.K_PREVIEW_URL);
		String purchaseUrl = item.getValue(R.string.URL);
		String title = item.getValue(R.string.K_TITLE);
		String productId = item.getValue(R.string.K_ANDROID_PRODUCT);
		String term = item.getValue(R.string.K_TERM);
		String price = item.getValue(R.string.K_PRICE);

		// A locked product opens the preview activity with the row's URLs, title, product, term
		// and price as extras. An unlocked product launches its purchase URL directly.
		if(!ContentManager.newInstance().isIapUnlocked(productId, term)){
			Intent intent = new Intent(context,InAppPurchasePreviewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("purchaseUrl", purchaseUrl);
			intent.putExtra("title", title);
			intent.putExtra("productId", productId);
			intent.putExtra("term", term);
			intent.putExtra("price", price);
			startActivity(intent);
		}else {
			//has purchase open purchaseUrl
			new LaunchActionHelper(this,  purchaseUrl, title).run();
		}
	}

}
