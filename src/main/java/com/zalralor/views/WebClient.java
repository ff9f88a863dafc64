/*
 * WebViewClient that keeps every link followed in the WebView from loading there and hands it to
 * another screen or app instead.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.news.UrlHandler;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;

public class WebClient extends WebViewClient {

	public static final String PDF = ".pdf";

	private final String WAZE_PREFIX = "waze://";
	private final String WAZE_MARKET_URL = "market://details?id=com.waze";

	private boolean pageLoading;

	private Activity activity;

	public WebClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The branches are tested in order, so a URL ending in .pdf takes the first one even if it
		// also matches a later prefix. The title is the text after the last slash:
		// .../docs/guide.pdf gives guide.pdf.
		if(url.endsWith(PDF)){
			String title = url.substring(url.lastIndexOf("/") + 1);

			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} else if(url.startsWith("mailto:")) {
			UrlHandler.openMailActivity(activity, url);
		} else if (url.startsWith(WAZE_PREFIX)) {
			UrlHandler.openInThirdPartApplication(activity, url, WAZE_MARKET_URL);
		} else if (UrlUtils.isMoroUrl(url)) {
			new LaunchActionHelper(activity, url, null).run();
		} else{
			UrlHandler.openDefaultActivity(activity, url);
		}
		// Returning true for every URL tells the WebView not to load it itself.
		return true;
	}

	@Override
	public void onLoadResource(WebView webView, String url) {
		super.onLoadResource(webView, url);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		if (!pageLoading) {
			pageLoading = true;
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		finishProgress();
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Navigates back rather than resubmitting the form with either message.
		view.goBack();
	}

	private void finishProgress() {
		if(pageLoading) {
			pageLoading = false;
		}
	}

}
