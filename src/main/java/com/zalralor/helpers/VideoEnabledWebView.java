package com.zalralor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The web view of the web screen: JavaScript and media play without a tap, so embedded videos run. */
public class VideoEnabledWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public VideoEnabledWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setMediaPlaybackRequiresUserGesture(false);
	}
}
