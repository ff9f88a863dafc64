/*
 * Shows a login page in a WebView. onCreate makes the toolbar visible with the login title, builds
 * a JavaScript-enabled WebView, installs the subclass's client and loads the subclass's login URL.
 * The login and handleLoginResult hooks and the loginResult field are not used in this class, so
 * subclasses must drive them.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.turfpath.app_23335.R;

public abstract class AbstractWebLogin extends BaseActivity {
    
    public static final String TAG = AbstractWebLogin.class.getName();

    protected WebView webView;

    protected RelativeLayout progress;

    protected String loginResult;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_web_view);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        configToolBar(getString(R.string.login_btn));
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The client is installed before loadUrl so the first navigation already goes through it.
        webView.setWebViewClient(getWebClient());
        webView.loadUrl(getLoginUrl());
        // Gives the WebView focus so typing goes to the page without a tap first.
        webView.requestFocus();
        
        // The WebView is attached after loading has started and fills the wrapper.
        RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        wrapper.addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract String getLoginUrl();

    protected abstract void login();

    protected abstract void handleLoginResult();

    protected abstract WebViewClient getWebClient ();

    @Override
    protected void onDestroy() {
        // Destruction is delayed by the zoom-controls timeout plus 1000 ms; a 3000 ms timeout, for
        // example, gives 4000 ms. After that the WebView is destroyed if the field still holds it.
        Handler handler = new Handler();
        
        // destroy the WebView only after its zoom controls have timed out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.destroy();
                }
            }
        }, ViewConfiguration.getZoomControlsTimeout() + 1000);

        super.onDestroy();
    }

}
