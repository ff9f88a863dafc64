package com.zalralor.devpackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.BillingClientLifecycle;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InAppPurchasePreviewActivity extends AbstractWebContainer {
	public static final String TAG = InAppPurchasePreviewActivity.class.getName();

	/**
	 * Static, and overwritten from the extras in onCreate. launchPurchaseFlow reads it to look up
	 * the SKU details.
	 */
	static String SKU_PRODUCT = "SKU_PRODUCT";

	private String purchaseUrl;
	private String price;

	private BillingClientLifecycle billingLifecycle;
	private ContentManager lockedMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(extras != null){
			purchaseUrl = extras.getString("purchaseUrl");
			SKU_PRODUCT = extras.getString("productId");
			price = extras.getString("price");
		}


		billingLifecycle = BillingClientLifecycle.getInstance(getApplication(), new ArrayList<String>(Collections.singletonList(SKU_PRODUCT)));
		getLifecycle().addObserver(billingLifecycle);
		billingLifecycle.purchaseUpdateEvent.observe(this, new Observer<List<Purchase>>() {
			@Override
			public void onChanged(List<Purchase> purchases) {
				// Only the first purchase in an update is handled, and only its first SKU is
				// unlocked.
				if(purchases != null && purchases.size() > 0){
					Purchase purchase = purchases.get(0);
					if(!purchase.isAcknowledged()){
						billingLifecycle.acknowledgePurchase(purchase.getPurchaseToken());
					}
					onProductPurchased(purchase.getSkus().get(0), purchase.getPurchaseTime());
				}
			}
		});

		lockedMan = ContentManager.newInstance();
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("moro://")) {					
					String action = Strings.removeSpaces(url.substring(7));
					String[] parts = Strings.explode(action, "\\?");
					parts = Strings.explode(parts[0], "/");
					String cmd = parts[0];
					
					if(cmd.contains("purchase")) {
						launchPurchaseFlow();
					} else if(cmd.contains("restore")) {
						// restore has no action
					}
				}
				else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Other URLs go to an outside viewer. URLs containing .mp4 are typed as
					// video/mp4.
					if(url.contains(".mp4")) {
						intent.setDataAndType(uri, "video/mp4");
					}
					else {
						intent.setData(uri);
					}
					startActivity(intent);
					
				}
				// Returning true stops the WebView from loading any link itself.
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
				// After each page load, passes the price to the page's setPrice as a quoted JSON
				// string. A null price arrives as the text null.
				view.loadUrl("javascript:setPrice(" + JSONObject.quote(String.valueOf(price)) + ");");
				handler.post(webViewReady);
			}
		};
	}
	
	@Override
	protected void loadWebView() {
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(serviceUrl);
	}

	public void launchPurchaseFlow() {
		billingLifecycle.skusWithSkuDetails.observe(this, new Observer<Map<String,SkuDetails>>() {
			@Override
			public void onChanged(Map<String, SkuDetails> skuDetailsMap) {
				SkuDetails skuDetails = skuDetailsMap.get(SKU_PRODUCT);
				if (skuDetails != null) {
					BillingFlowParams inAppFlow = BillingFlowParams.newBuilder()
							.setSkuDetails(skuDetails)
							.build();

					billingLifecycle.launchBillingFlow(InAppPurchasePreviewActivity.this, inAppFlow);

				}

				// The observer removes itself after its first call, so one purchase command
				// launches at most one billing flow.
				billingLifecycle.skusWithSkuDetails.removeObserver(this);

			}
		});

	}

	private void complain(String message) {
		MoroToast.makeText(message, Toast.LENGTH_SHORT);
	}

	public void onProductPurchased(String productId, Long purchaseTime) {
		lockedMan.unlockInApp(productId, purchaseTime);
		handler.post(finishActivity);
	}
	
	private Runnable finishActivity = new Runnable() {
		public void run() {
			new LaunchActionHelper(InAppPurchasePreviewActivity.this, purchaseUrl, "", title).run();
			finish();
		}
	};

}
