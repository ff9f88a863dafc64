/*
 * Lets pages in the activity's WebView close the activity by navigating to the configured scheme's
 * close address; all other URLs load normally.
 */
package com.rennetec.library;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CloseUrlClient extends WebViewClient {

  final ProximityActivity activity;

  CloseUrlClient( ProximityActivity proximityActivity) {
    activity = proximityActivity;
  }

  /* (non-Javadoc)
 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
 */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    String ref = ProximitySettings.urlScheme + "://";
    // This is a prefix match, so anything after close, such as a query string, still finishes the
    // activity; returning true keeps the WebView from loading that URL.
    if (url.startsWith(ref + "close")) {
      activity.finish();
      return true;
    }
    return false;
  }

}
