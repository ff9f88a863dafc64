/*
 * Hosts web content in a video-capable WebView. It steers navigation: links ending in .pdf are
 * downloaded through manager and shown in pdfView, map, store and phone links open other apps and
 * close this screen, and other schemes are dropped. SSL errors raise a dialog, and for untrusted
 * certificates the user's consent is stored per issuer in PreferenceManager and reused afterwards.
 * Page file pickers go through startActivityForResult, and mFilePathCallback carries the result
 * back. webViewReady is posted when a page finishes, when a PDF is shown, or when a PDF fails to
 * load.
 */
package com.zalralor.devpackage;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.VideoEnabledWebChromeClient;
import com.zalralor.helpers.VideoEnabledWebView;
import com.zalralor.useractions.MoroActionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity for viewing web based html pages. Contains a {@link android.webkit.WebView} for rendering html.
 */

public class WebActivity extends AbstractWebContainer{

   public static final String TAG = WebActivity.class.getName();

   private boolean hideControls;

   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      GATrackingHelper.trackScreen(GAScreen.WEB_PAGE);
   }

   @Override
   public WebView getInitialWebView(){
      return new VideoEnabledWebView(this);
   }

   @Override
   protected WebChromeClient getWebChromeClient(){
      // Received page titles are passed to changeTitle so the screen title follows the page.
      return new VideoEnabledWebChromeClient( webviewWrapper, customViewContainer, null, (VideoEnabledWebView) webView, this){
         @Override
         public void onReceivedTitle(WebView view, String title){
            super.onReceivedTitle(view, title);
            changeTitle(title);
         }

         // For Android >= 5.0
         @Override
         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                          WebChromeClient.FileChooserParams fileChooserParams) {
            // Kept until onActivityResult answers it; a second chooser request before then
            // replaces the pending callback.
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
            return true;
         }
      };
   }
   private ValueCallback<Uri[]> mFilePathCallback;
   /**
    * Request code that onActivityResult matches to recognise the chooser's answer.
    */
   private final static int FILECHOOSER_RESULTCODE=1001;


   @Override
   protected WebViewClient createWebViewClient(){
      return new WebViewClient(){
         public boolean shouldOverrideUrlLoading(WebView view, String url){
            // An exact suffix match, so a URL like a.pdf?x=1 takes the web path instead.
            if(url.endsWith(".pdf")){
               manager.loadPdfFile(url).
                     subscribeOn(Schedulers.io()).
                     observeOn(AndroidSchedulers.mainThread()).
                     subscribe(file -> {
                        try{
                           // Posted in the same way as in onPageFinished, so the ready handling
                           // runs for PDFs as well.
                           handler.post(webViewReady);
                           pdfView.setVisibility(View.VISIBLE);
                           pdfView.fromFile(file)
                                 .spacing(5)
                                 .load();
                           // Printing is enabled only after a PDF has been rendered.
                           printButton.setClickable(true);
                           ((ImageView) printButton).setColorFilter(-1275068417);
                        }catch(Exception e){
                           L.e(TAG, e.getMessage());
                        }
                     }, error -> {
                        // Readiness is posted on failure too, so the page does not stay in its
                        // loading state.
                        MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
                        handler.post(webViewReady);
                        L.e(TAG, error.getMessage());
                     });
               // Returning true stops the WebView from loading the PDF URL itself.
               return true;
            }
            // Any navigation that is not a PDF hides an earlier PDF so the web page shows.
            pdfView.setVisibility(View.INVISIBLE);
            Uri uri = Uri.parse(url);
            if(UrlUtils.isMapUrl(url) || UrlUtils.isPlayStoreUrl(url) || UrlUtils.isPhoneUrl(url)){
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               startActivity(intent);
               // After handing the link to another app, this screen closes.
               finish();
               return true;
            }else if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpsUrl(url)){
               L.e("Log.e", "redirected url " + url);
               view.loadUrl(url);
               return true;
            }else if(url.contains("intent://bandsintown.page.link/?link=")){
               String urlForOpen = url.replace("intent://bandsintown.page.link/?link=", "");
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlForOpen));
               startActivity(intent);
               finish();
               return true;
            }else if(UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)){
               return false;
            }else{
               // Any other scheme is consumed and nothing loads.
               return true;
            }
         }

         public void onPageStarted(WebView webView, String url, Bitmap favicon){
            super.onPageStarted(webView, url, favicon);
         }

         public void onPageFinished(WebView webView, String url){
            super.onPageFinished(webView, url);
            handler.post(webViewReady);
         }

         @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            // The issuer's string form is the PreferenceManager key that remembers the user's
            // consent.
            SslCertificate cert = error.getCertificate();
            String urlOfIssuer = null;
            if(cert != null && cert.getIssuedBy() != null){
               urlOfIssuer = cert.getIssuedBy().toString();
            }
            if(urlOfIssuer == null){
               return;
            }
            // Consent saved earlier for this issuer lets an untrusted-certificate error proceed
            // without a dialog; other error types always show the dialog.
            if(error.getPrimaryError() == SslError.SSL_UNTRUSTED &&
                  PreferenceManager.get().getBoolean(urlOfIssuer, false)){
               handler.proceed();
               return;
            }

            String title = getResources().getString(R.string.ca_warning);
            String message;
            switch(error.getPrimaryError()){
               case SslError.SSL_NOTYETVALID:
                  message = getResources().getString(R.string.ca_not_yet_valid);
                  break;
               case SslError.SSL_EXPIRED:
                  message = getResources().getString(R.string.ca_expired);
                  break;
               case SslError.SSL_IDMISMATCH:
                  message = getResources().getString(R.string.ca_id_mismatch);
                  break;
               case SslError.SSL_UNTRUSTED:
                  message = getResources().getString(R.string.ca_not_trusted);
                  break;
               // Unlisted error codes show the warning title as their message.
               default:
                  message = title;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            builder.setTitle(getResources().getString(R.string.ca_warning));
            // Only untrusted errors offer to continue; choosing it stores consent for the issuer,
            // so the branch above skips the dialog next time.
            if(error.getPrimaryError() == SslError.SSL_UNTRUSTED){
               message += getResources().getString(R.string.ca_prompt_to_proceed);
               final String finalUrlOfIssuer = urlOfIssuer;
               builder.setPositiveButton(getResources().getString(R.string.continue_proceed), (self, which) -> {
                  PreferenceManager.get().setBoolean(finalUrlOfIssuer, true);
                  handler.proceed();
               });
               builder.setNegativeButton(getResources().getString(R.string.cancel), (self, which) -> handler.cancel());
            }else{
               // For the other errors the dialog is informational only, and its OK button does
               // nothing further.
               builder.setPositiveButton(getResources().getString(R.string.ok), (self, which) -> {
               });
            }
            builder.setMessage(message);
            builder.create().show();
         }
      };
   }

   @Override
   public void onBackPressed(){

      // The chrome client gets the first chance at the back press; history navigation or the
      // normal back only happen when it returns false.
      if(!((VideoEnabledWebChromeClient) chromeClient).onBackPressed()){
         if(webView.canGoBack()){
            webView.goBack();
         }else{
            super.onBackPressed();
         }
      }
   }

   @Override
   protected void loadWebView(){
      if(webView != null){
         if(!Utils.isEmpty(serviceUrl)){
            // Follows the same PDF path as shouldOverrideUrlLoading, including the error toast and
            // the readiness post.
            if(serviceUrl.endsWith(".pdf")){
               manager.loadPdfFile(serviceUrl).
                     subscribeOn(Schedulers.io()).
                     observeOn(AndroidSchedulers.mainThread()).
                     subscribe(file -> {
                        try{
                           handler.post(webViewReady);
                           pdfView.setVisibility(View.VISIBLE);
                           pdfView.fromFile(file)
                                 .spacing(5)
                                 .load();
                           printButton.setClickable(true);
                           ((ImageView) printButton).setColorFilter(-1275068417);
                        }catch(Exception e){
                           L.e(TAG, e.getMessage());
                        }
                     }, error -> {
                        MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
                        handler.post(webViewReady);
                        L.e(TAG, error.getMessage());
                     });
            }else{
               pdfView.setVisibility(View.INVISIBLE);
               // Scroll limits are set before the load starts so they apply to that page.
               scrollCheck(serviceUrl);
               L.e("Log.e", "url = " + serviceUrl);
               webView.loadUrl(serviceUrl);
            }
         }else if(!Utils.isEmpty(html)){
            // With a null base URL, relative links in the HTML have no base to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
         }
      }
   }

   /**
    * Applies only to URLs that contain a fixed path. Scrollbars are hidden, drag gestures are
    * swallowed, and on each layout the view snaps back to the top while the gap between the root
    * height and the visible frame is at most 500. For example, a root of 2000 and a visible frame
    * of 1900 give 100, so the view scrolls to 0, 0.
    */
   private void scrollCheck(String url) {
      if (url.contains("health.example/program/info")) {
         webView.setVerticalScrollBarEnabled(false);
         webView.setHorizontalScrollBarEnabled(false);
         webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               Rect r = new Rect();
               webView.getWindowVisibleDisplayFrame(r);
               int screenHeight = webView.getRootView().getHeight();
               int keypadHeight = screenHeight - (r.bottom - r.top);
               if (keypadHeight <= 500) {
                  webView.scrollTo(0, 0);
               }
            }
         });

         webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // Consuming ACTION_MOVE stops drag scrolling, while taps and other events still
               // reach the WebView because false is returned for them.
               if (event.getAction() == MotionEvent.ACTION_MOVE)
                  return true;
               return false;
            }
         });
      }
   }
   /**
    * Each chooser is answered once: a result that is cancelled or has no data delivers an empty
    * array, and the callback is then cleared.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      if(requestCode==FILECHOOSER_RESULTCODE) {
         if (null == mFilePathCallback) {
            return;
         }
         Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
         if (result != null) {
            mFilePathCallback.onReceiveValue(new Uri[]{result});
         } else {
            mFilePathCallback.onReceiveValue(new Uri[]{});
         }
         mFilePathCallback = null;

      }
   }

   /**
    * Opens serviceUrl in an outside app and does nothing when it is empty.
    */
   private class OnWebClickListener extends MoroActionListener{

      public OnWebClickListener(){
         super(WebActivity.this);
      }

      @Override
      public void execute(){
         if(!Utils.isEmpty(serviceUrl)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
            startActivity(intent);
         }
      }
   }

   /**
    * Reloads the current WebView page; the three listeners below each delegate to one WebView
    * action.
    */
   private class OnWebRefreshClickListener extends MoroActionListener{

      public OnWebRefreshClickListener(){
         super(WebActivity.this);
      }

      @Override
      public void execute(){
         webView.reload();
      }
   }

   private class OnWebForwardClickListener extends MoroActionListener{

      public OnWebForwardClickListener(){
         super(WebActivity.this);
      }

      @Override
      public void execute(){
         webView.goForward();
      }
   }

   private class OnWebBackClickListener extends MoroActionListener{

      public OnWebBackClickListener(){
         super(WebActivity.this);
      }

      @Override
      public void execute(){
         webView.goBack();
      }
   }
}
