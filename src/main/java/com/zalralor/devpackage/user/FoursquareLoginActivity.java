/*
 * Foursquare login in a WebView. The client watches each page start, stores the access token it
 * finds in a URL, clears WebView cookies and calls login. login checks the stored token on a
 * background thread and posts the result to the UI thread. A non-empty result shows a toast,
 * returns RESULT_OK with the launching intent and finishes.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

public class FoursquareLoginActivity extends AbstractWebLogin {
	public static final String TAG = FoursquareLoginActivity.class.getName();
	
	@Override
	protected String getLoginUrl() {
		return confMan.getFoursquareLoginUrl();
	}

	@Override
	protected void login() {
		// Names the thread after this class and method so it can be found in thread dumps.
		final String threadTag = Strings.build(new String[] {TAG , "->", "loginFoursquare()"});
		Thread t = ThreadFactory.newThread(new Runnable() {
			public void run() {
				HttpClient httpClient = HttpClient.get();
				
				String token = prefMan.getString("token");
				serviceUrl = confMan.getFoursquareVerifyUrl(token);
				loginResult = httpClient.makeHttpGetRequestGetString(serviceUrl);
				
				/* UI thread */
				handler.post(new Runnable() {
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, threadTag);
		t.start();
	}

	@Override
	protected void handleLoginResult() {
		
		// An empty result leaves the activity open with no message.
		if (!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);
			
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
			
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}
	
	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}

	private final class WebViewClientImpl extends WebViewClient {
	    
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			StringBuilder sb = new StringBuilder();
			sb.append("www.");
			sb.append("appvendor.example");
			String host = sb.toString();
			
			String build = Strings.build(new String[] {"redirect_uri=", "https://appvendor.example"});
			
			// A redirect on the www-prefixed host is reloaded on the bare host, and processing
			// stops for this URL.
			if (url.contains(build) && url.contains(host)) {
				url = url.replace(host, "appvendor.example");
				view.loadUrl(url);
				return;
			}
			
			/* Only on service URL */
			if (url.contains("/services/foursquareconnect")) {
				progress.setVisibility(View.VISIBLE);
			}
			
			// Cookies are cleared so the next WebView login doesn't reuse this session.
			if (didLogin(url)) {
				try {
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				} catch (Exception e) {
					L.e(TAG, "Unable to remove FOURSQUARE webView cookies", e);
				}
				
				if (prefMan.getBoolean("isLoggedInFoursquare")) {
					login();
				}
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Takes everything after "access_token=" to the end of the URL as the token. For example,
		 * "…#access_token=abc123" stores "abc123" and sets the logged-in flag.
		 */
		public boolean didLogin(String url) {
			String accessToken = "access_token=";
			int loc = url.indexOf(accessToken);
			if (loc > -1) {
				String token = url.substring(loc+accessToken.length(),url.length());
				prefMan.setBoolean("isLoggedInFoursquare", true);
				prefMan.setString("token", token);	
				GATrackingHelper.trackFoursquareLogin();
				return true;
			}
			return false;
		}

		/**
		 * Any finished page hides the progress shown for the service URL.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Ignore the redirect => Allow webview to load the url
		    return false;
		}
	}
}
