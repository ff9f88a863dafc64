/*
 * Fetches the store model through DataAccess when the activity is created and then shows its link.
 * Donation links open in an external browser, and the activity closes right away. Other links load
 * in the inherited WebView once the dataReady runnable runs. A missing link or a data error shows
 * a toast and closes the screen.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.StoreModel;

public class StoreActivity extends AbstractWebContainer {
	public static final String TAG = StoreActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStoreData();
	}

	/**
	 * Written in onDataReady and read in loadWebView when the posted dataReady runnable runs.
	 */
	private volatile String storeUrl;

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
			// An error always closes the screen after the toast.
			finish();
		}
	};

	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		public void execute() {
			loadWebView();
		}
	};

	@Override
	protected void onDestroy() {
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	private void getStoreData() {
		progress.setVisibility(View.VISIBLE);
		// serviceUrl starts as the configured store URL and is replaced by the store link in
		// onDataReady.
		serviceUrl = confMan.getStoreUrl();
		DataAccess.newInstance().getData(confMan.getStoreUrl(), AppSections.STORE, this);
	}

	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object o) {
        StoreModel store = (StoreModel) o;
        storeUrl = store.getLink();
        serviceUrl = storeUrl;
		// An empty link is treated the same as a failed request.
		if (Utils.isEmpty(storeUrl)) {
			handler.post(error);
		} else if (store.isDonation()) {
			openBrowser(storeUrl);
			finish();
		} else {
			handler.post(dataReady);
		}
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The inherited webViewReady runnable is posted each time a page finishes loading.
				handler.post(webViewReady);
			}
		};
	}

	protected void loadWebView() {
		// Guards against an empty link.
		if (!Utils.isEmpty(storeUrl)) {
			webView.loadUrl(storeUrl);
		}
	}

	private void openBrowser(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
