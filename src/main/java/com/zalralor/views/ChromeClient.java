/*
 * WebChromeClient that ignores page progress and grants geolocation to every origin that asks,
 * with retain false, so the grant is not remembered and later requests reach this client again.
 */
package com.zalralor.views;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int progress) {
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}
}
