package com.zalralor.helpers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

/**
 * Shows a web page's video full screen: the page's view is hidden and the video's view goes into
 * the video container (and back on exit, or on the back key).
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private final View nonVideoView;
	private final ViewGroup videoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;
	private final Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView,
									   VideoEnabledWebView webView, Activity activity) {
		this.nonVideoView = nonVideoView;
		this.videoView = videoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.activity = activity;
	}

	public boolean isVideoFullscreen() {
		return customView != null;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		nonVideoView.setVisibility(View.INVISIBLE);
		videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVisibility(View.VISIBLE);
		if (activity != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void onHideCustomView() {
		if (customView == null)
			return;
		videoView.setVisibility(View.GONE);
		videoView.removeView(customView);
		nonVideoView.setVisibility(View.VISIBLE);
		if (customViewCallback != null)
			customViewCallback.onCustomViewHidden();
		customView = null;
		customViewCallback = null;
		if (activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}

	/** leaves full screen video when it shows: true if it did */
	public boolean onBackPressed() {
		if (customView == null)
			return false;
		onHideCustomView();
		return true;
	}
}
