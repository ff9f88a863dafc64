package com.zalralor.helpers;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing for the in-app purchase screen, tied to its lifecycle: connects when the screen
 * is created, publishes the products' details and the purchases Play reports, and acknowledges them.
 * Only Play's own answers change anything: where Play isn't there, nothing connects and all stays unpaid.
 */
public class BillingClientLifecycle implements DefaultLifecycleObserver, PurchasesUpdatedListener,
		BillingClientStateListener {
	public static final String TAG = BillingClientLifecycle.class.getName();

	private static volatile BillingClientLifecycle instance;

	/** the purchases Play reports as made */
	public final MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();
	/** the products' details, by SKU */
	public final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

	private final Application app;
	private List<String> skus;
	private BillingClient billingClient;

	private BillingClientLifecycle(Application app, List<String> skus) {
		this.app = app;
		this.skus = skus;
	}

	public static BillingClientLifecycle getInstance(Application app, List<String> skus) {
		if (instance == null) {
			synchronized (BillingClientLifecycle.class) {
				if (instance == null)
					instance = new BillingClientLifecycle(app, skus);
			}
		}
		instance.skus = skus;
		return instance;
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {
		billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
		if (!billingClient.isReady())
			billingClient.startConnection(this);
	}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner) {
		if (billingClient != null && billingClient.isReady())
			billingClient.endConnection();
	}

	@Override
	public void onBillingSetupFinished(@NonNull BillingResult result) {
		L.d(TAG, "Billing set up: " + result.getResponseCode());
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			SkuDetailsParams params = SkuDetailsParams.newBuilder()
					.setType(BillingClient.SkuType.INAPP).setSkusList(skus).build();
			billingClient.querySkuDetailsAsync(params, (r, list) -> {
				Map<String, SkuDetails> details = new HashMap<>();
				if (list != null)
					for (SkuDetails d : list)
						details.put(d.getSku(), d);
				skusWithSkuDetails.postValue(details);
			});
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		L.w(TAG, "Billing service disconnected");
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
			purchaseUpdateEvent.postValue(purchases);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (billingClient == null || !billingClient.isReady())
			return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
		return billingClient.launchBillingFlow(activity, params).getResponseCode();
	}

	public void acknowledgePurchase(String purchaseToken) {
		if (billingClient == null)
			return;
		billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
				r -> L.d(TAG, "Acknowledged: " + r.getResponseCode()));
	}
}
