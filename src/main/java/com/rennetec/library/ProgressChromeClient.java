/*
 * Forwards WebView page-load progress to the hosting activity's window progress bar; WebView
 * reports 0 to 100 while Activity.setProgress expects 0 to 10000, so 45 becomes 4500.
 */
package com.rennetec.library;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

  final ProximityActivity proximityActivity;
  final Activity activity;

  ProgressChromeClient(
          ProximityActivity proximityActivity, Activity activity) {
    this.proximityActivity = proximityActivity;
    this.activity = activity;
  }

  /* (non-Javadoc)
   * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
   */
  @Override public void onProgressChanged (WebView view, int newProgress) { activity.setProgress(newProgress * 100); }
}
