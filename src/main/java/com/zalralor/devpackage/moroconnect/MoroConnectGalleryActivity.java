/*
 * Shows a gallery of apps passed in the launching intent and opens the one the user picks.
 * onCreate wires up the gallery, its adapter and the page indicator. It then loads the item list
 * from the extras and calls setValues, which fills the adapter and replaces the progress view with
 * the content. Selecting an item updates the shared currentPosition, the page indicator and the
 * name label. Clicking an item starts Main with that row's app details.
 */
package com.zalralor.devpackage.moroconnect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

public class MoroConnectGalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = MoroConnectGalleryActivity.class.getName();

	private TextView appName;
	private RelativeLayout contentWrapper;
	private MoroGallery gallery;
	private PageControl pageControl;
	private RelativeLayout progress;
	
	protected AbstractGalleryAdapter galleryAdapter;

	/**
	 * Starts empty and is replaced by the list from the extras. setValues gives the adapter this
	 * same list, so gallery positions index it directly.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private int currentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_moro_connect_gallery);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		contentWrapper = (RelativeLayout) findViewById(R.id.content_wrapper);
		pageControl = (PageControl) findViewById(R.id.page_control);

		gallery = (MoroGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(new OnAppSelectedListener());
		galleryAdapter = new MoroConnectGalleryAdapter(this);
		galleryAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
		gallery.setAdapter(galleryAdapter);

		appName = (TextView) findViewById(R.id.app_name);
		
		//TOOLBAR 
		initToolBar();
		hideToolbarBackBtn();
		View logoutButton = addTextButtonToToolBar(R.string.logout);
		TextView logoutButtonText = logoutButton.findViewById(R.id.text_toolbar_button);
		logoutButtonText.setTextColor(Color.WHITE);
		// The logout button only goes back, which closes this screen.
		logoutButton.setOnClickListener(v -> onBackPressed());
		toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

		// Without extras, setValues never runs, so the progress view stays visible and the gallery
		// stays empty.
		if (null != extras) {
			items = (ArrayList<DataRow>)extras.get("moroConnectItems");
			setValues();
		}
	}

	private class OnAppSelectedListener extends OnItemSelectedAdapter {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the first selected view is stored as the adapter's current view; later
			// selections leave it unchanged.
			if (null == galleryAdapter.getCurrentView()) {
				galleryAdapter.setCurrentView(view);
			}
			
			currentPosition = position;
			pageControl.setCurrentPage(currentPosition);
			
			DataRow dr = items.get(position);
			appName.setText(dr.getValue(R.string.K_NAME));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			currentPosition = 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		launchApp(position);
	}
	
	private void launchApp(int position) {
		try {
			// Clears the DataAccess cache before switching apps. Any exception while reading the
			// row or starting Main is logged and shown as an error toast.
			DataAccess.clearCache();
			DataRow dr = items.get(position);

			Intent i = new Intent(context, Main.class);
			i.putExtra("appId", dr.getValue(R.string.K_ID));
			i.putExtra("name", dr.getValue(R.string.K_NAME));
			i.putExtra("tier", dr.getValue(R.string.K_TIER));
			i.putExtra("splash_url", dr.getValue(R.string.K_LOADER_IMG));
			startActivity(i);
		} catch (Exception e) {
			L.e(TAG, "", e);
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}
	}
	
	private void setValues() {
		galleryAdapter.setItems(items);
		int len = items.size();
		// With zero or one item the page indicator is left unconfigured. With three items it gets
		// three pages, and the first is selected.
		if (len > 1) {
			pageControl.setPageCount(len); 
			pageControl.setCurrentPage(0);
		}
		progress.setVisibility(View.GONE);
		contentWrapper.setVisibility(View.VISIBLE);
	}
	
}
