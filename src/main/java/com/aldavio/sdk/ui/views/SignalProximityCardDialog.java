/*
 * Shows one SignalActivation as a translucent dialog whose centred WebView renders the card, and
 * routes every way of leaving it through closeCard. The constructor sizes and wires the WebView,
 * then loadContent either loads a remote URL directly or, for a .zip URL, gets the file from
 * SignalCache and renders its unpacked index.html through loadCachedCard, either at once or when
 * the download callback fires. The dialog is shown only if loadContent returns true. Link taps,
 * swipes, taps on the surrounding layout, the back key and download failures all call closeCard
 * with a cause string; closeCard reports it, may open a URL in an activity, dismisses the dialog
 * and may show a privacy prompt.
 */
package com.aldavio.sdk.ui.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog showing a proximity card for a SignalActivation in a WebView.
 */
public class SignalProximityCardDialog extends Dialog {

    private static final String TAG = "SignalProximityCardDialog";
    /**
     * Set to this instance in the constructor; the content view, show and dismiss calls all go
     * through it.
     */
    private Dialog dialogWindow = null;
    /**
     * Stays null when the constructor gets null content, because the early return skips creating
     * it, and loadContent and loadCachedCard both use it.
     */
    private WebView mWebView = null;
    private SignalActivation mContent = null;
    private Context mContext = null;
    /**
     * Ratio of the card's pixel width to its 300-unit design width, used as the WebView's initial
     * zoom.
     */
    private float mScale = 1.0f;
    private AlertDialog optOutAlert = null;

    /**
     * Fallback prompt title, used when the app defines no string resource named
     * signal_privacy_prompt_title.
     */
    private static final String default_signal_privacy_prompt_title = "Would you like to continue receiving relevant content?";
    
    public SignalProximityCardDialog(Context context, SignalActivation content) {
        // The dialog is not shown here; the end of this constructor shows it only after
        // loadContent succeeds.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogWindow = this;
        mContext = context;
        mContent = content;

        // With null content nothing is built and show is never called, so the object stays an
        // empty, hidden dialog.
        if (mContent == null) {
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Only the shorter of these two sides is used below, so the card gets the same size in
        // either orientation.
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated
        mWebView = new WebView(mContext);

        // intercept all URLs
        mWebView.setWebViewClient(new WebViewClient() {
            // Every branch returns true, so the WebView never navigates on its own; each link the
            // page follows becomes a closeCard call instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "checking URL " + url);
                // An expand link carries its target in the url query parameter:
                // ...?url=X&source=button1 gives closeCard(X, CLICK_LEFT_BUTTON), any other source
                // value gives CLICK_RIGHT_BUTTON, and no source gives CLICK_OPEN_BUTTON.
                if (url != null && url.startsWith("sonicnotify://expandCard?url=")) {

                    Uri uri = Uri.parse(url);
                    Map<String, String> queryParams = new HashMap<String, String>();
                    for (String paramName : uri.getQueryParameterNames()) {
                        queryParams.put(paramName, uri.getQueryParameter(paramName));
                    }
                    // The prefix check guarantees a url parameter, but it may be empty, and
                    // closeCard treats an empty URL as a close that opens nothing.
                    String match = queryParams.get("url");
                    
                    Log.v(TAG, "checking URL " + match);
                    if (queryParams.containsKey("source") == true) {
                        if (queryParams.get("source").equals("button1"))
                            closeCard(match, "CLICK_LEFT_BUTTON");
                        else
                            closeCard(match, "CLICK_RIGHT_BUTTON");
                    } else
                        closeCard(match, "CLICK_OPEN_BUTTON");
                    return true;
                } else if (url != null && url.startsWith("sonicnotify://closeCard")) {
                    Log.v(TAG, "Matched card cancel url");
                    closeCard(null, "CLICK_CLOSE_BUTTON");
                    return true;
                } else {
                    // Any other link is treated as a request to open that URL itself, so an
                    // ordinary link in the card leaves the card.
                    Log.v(TAG, "Warning: URL is not in special format, loading arbitrarily " + url);
                    closeCard(url, "CLICK_OPEN_BUTTON");
                    return true;
                }
            }
        });

        // Worked example: a 1080x1920 screen gives scale 1080/360 = 3, so the card is 900x750
        // pixels, mScale is 900/300 = 3 and the WebView's initial scale is 300 percent.
        float scale = (height < width ? height : width) / 360f;
        // it is a 300x250 space to fill
        int actualWidth = (int)(300f * scale);
        int actualHeight = (int)(250f * scale);
        // Recomputed from the truncated integer width, so the zoom matches the pixels actually
        // laid out rather than the raw scale.
        mScale = ((float)actualWidth) / 300f;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(actualWidth, actualHeight);
        lp.gravity = Gravity.CENTER;
        lp.weight = 0;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(lp);
        // fill the layout
        layout.addView(mWebView);
        // center the items
        layout.setGravity(Gravity.CENTER);

        // Reuses the layout's params object, so the WebView gets the same scaled 300x250 size.
        mWebView.setLayoutParams(lp);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // A left swipe closes the card, OUTSIDE counts as a tap away, and any other direction
        // opens the card's B1_URL field; if that field is null, closeCard handles it as a plain
        // close.
        mWebView.setOnTouchListener(new ProximityDialogTouchListener(mWebView, new ProximityDialogTouchListener.SwipeCallbacks() {

            @Override
            public void onSwipe(ProximityDialogTouchListener.Direction direction) {
                Log.v(TAG, "Swipe " + direction);
                if (direction == ProximityDialogTouchListener.Direction.DIRECTION_LEFT) {
                    closeCard(null, "SWIPE_LEFT");
                } else if (direction == ProximityDialogTouchListener.Direction.OUTSIDE) {
                    closeCard(null, "CLICK_AWAY_TO_CLOSE");
                } else {
                    String url = mContent.getField("B1_URL");
                    closeCard(url, "SWIPE_RIGHT");
                }
            }
        }));
        // Taps that reach the layout itself rather than the WebView close the card without opening
        // anything.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeCard(null, "CLICK_AWAY_TO_CLOSE");
            }
        });
        dialogWindow.setContentView(layout);
        // setInitialScale takes a percentage, so an mScale of 3 becomes 300.
        mWebView.setInitialScale((int)(mScale * 100f));

        // Content without a URL field is never shown; a zip that is still downloading counts as
        // success and is rendered later by the cache callback.
        boolean loaded = loadContent(mContent);
        if (loaded == true) {
            dialogWindow.show();
        }
    }

    private void loadCachedCard(File file) {
        // The unpacked zip lives in a directory derived from the cache file's path, and the card's
        // entry page is that directory's index.html.
        String basePath = SignalCache.get().getCacheArchivePath(file.getAbsolutePath());
        File archiveDir = new File(basePath);
        String html = FileUtility.readFileAsString(new File(archiveDir, "index.html").getAbsolutePath());

        try {
            // the display dictionary is passed to the card as query parameters of the base URL
            String baseUrl = archiveDir.toURL().toString() + "?";
            Log.v(TAG, "baseUrl = " + baseUrl);
            JSONObject dataset = mContent.getDisplayDictionary();
            // Without a display dictionary nothing is loaded, so the WebView stays blank.
            if (dataset == null)
                return;
            Iterator<String> keys = dataset.keys();
            String data;
            while (keys.hasNext()) {
                String key = keys.next();
                data = null;
                // A key whose getString throws is skipped rather than ending the loop.
                try {
                    data = dataset.getString(key);
                } catch (JSONException e) {
                }

                if (data != null)
                    baseUrl += key + "=" + Uri.encode(data) + "&";
            }
            // The archive directory is the base URL, so relative asset paths in index.html resolve
            // to the unpacked files; the file-access setting in loadContent allows those reads.
            mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

        } catch (Exception e) {
            // Any failure, such as toURL rejecting the path, is only logged and the dialog stays
            // as it is.
            Log.d(TAG, "Failed to load content", e);
        }
    }

    /**
     * 
     * @param content - content to display
     * @return true if successful, false if content cannot be successfully displayed
     */
    private boolean loadContent(SignalActivation content) {

        Log.v(TAG, "prepping for " + content);

        // These settings are applied before any load below: file access lets cached archives be
        // read from disk, and JavaScript is enabled for the card's pages.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        // A fully transparent background lets the translucent dialog theme show through around the
        // card's content.
        mWebView.setBackgroundColor(0x00000000);
        

        // URL is the one field checked here; without it loadContent returns false and the
        // constructor leaves the dialog hidden.
        String url = content.getField("URL");
        if (url == null) {
            Log.e(TAG, "Error, content with type " + content.getContentType() + " should not have a null URL field.  Please fix bad content "
                    + content.getFieldsString());
            return false;
        }
        Log.v(TAG, "trying to load URL " + url);
        // getCacheFile is given a callback; if the file already exists in the cache it is rendered
        // at once, otherwise rendering waits for onFileAvailable.
        if (url.endsWith(".zip")) {
            File file = SignalCache.get().getCacheFile(url, new SignalCache.CacheCallback() {

                @Override
                public void onFileAvailable(String url, File file) {
                    Log.v(TAG, "[Code Processing] Zipped Content Downloaded and Unpacked... Displaying Zipped Web Content: " + url);
                    loadCachedCard(file);

                }

                @Override
                public void onFileFailed(String url, String destinationPath, Exception error) {
                    Log.e(TAG, "unable to load content");
                    // Closes with no URL and no cause, so no user action is reported, but
                    // didCloseCard still runs and the privacy prompt may appear.
                    closeCard(null, null);
                }
            });
            if (file != null && SignalCache.get().cacheFileExists(url)) {
                Log.v(TAG, "[Code Processing] Displaying Zipped Web Content: " + url);
                loadCachedCard(file);
            } else {
                Log.v(TAG, "[Code Processing] Zipped Content Not Downloaded Yet, Downloading: " + url);
                Log.w(TAG, "Could not display zipped proximity card as it has not yet downloaded");
            }
        } else if (url != null && !url.equals(mWebView.getUrl())) {

            // A non-zip URL is loaded only when the WebView is not already on it, and about:blank
            // is loaded first to clear the previous page.
            Log.v(TAG, "[Code Processing] Displaying Web Content: " + url);
            mWebView.loadUrl("about:blank");
            showLoading();
            mWebView.loadUrl(url);
        }
        // Returned for both immediate and pending loads, so the caller cannot tell whether the
        // card has rendered yet.
        return true;
    }
    
    private void showLoading() {
    }
    
    /**
     * Every route out of the card ends here: url is an optional link to open and reportCause an
     * optional SignalUserActionType constant name. The client may rewrite the URL; then the cause
     * is reported, and either the URL is opened and didExpandCard is called, or didCloseCard is
     * called. The dialog is then dismissed, and after a close that opens nothing the privacy
     * prompt may be shown.
     */
    public void closeCard(String url, String reportCause) {
        Log.v(TAG, "closeCard(" + url + ((reportCause != null) ? (", " + reportCause) : ", no cause") + ")");
        // The client hook can change the URL: null keeps the original, an empty string cancels
        // opening, and any other value replaces it, so a returned empty string turns an expand
        // into a plain close.
        if (url != null && SignalUI.get().getClient() != null ) {
            String newUrl = SignalUI.get().getClient().willExpandSplashCard(mContent, url); 
            if (newUrl != null) {
                if (newUrl.length() == 0)
                    url = null;
                else
                    url = newUrl;
            }
            if (url == null)
                Log.w(TAG, "willExpandProximityCardWithURL() returned null");
        }

        if (reportCause != null) {
           // valueOf throws IllegalArgumentException for any string that is not a constant name,
           // so every cause passed in must match one exactly.
           Signal.get().userActionOnContent(mContent, Signal.SignalUserActionType.valueOf(reportCause));
        }

        if (url != null && url.length() > 0) {
            
            Uri uri = Uri.parse(url);
            // Any scheme other than http or https, compared case-insensitively, goes to a plain
            // ACTION_VIEW intent; a URL with no scheme at all goes to the in-app web view activity
            // like http.
            boolean launchNative = (uri.getScheme() != null) && ((!uri.getScheme().toLowerCase().equals("http")) && (!uri.getScheme().toLowerCase().equals("https")));
            
            // Report engagement to the SDK.
            Signal.get().engagedContent(mContent);

            // Initiate an activity to view the data.
            Intent intent;
            if (launchNative) {
                // If the scheme is not HTTP, we assume we're launching a native app. Since that app is external to our UI, we don't do anything
                // unique other than send the user to the destination URL.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                // This is a standard HTTP request, and since that data should be opening within our app, we initiate an Activity to view it.
                Log.v(TAG, "checking URL: match remainder is" + url);
                intent = new SignalIntent(mContext, SignalContentWebViewActivity.class);
                intent.setAction("com.aldavio.sdk.ACTION_VIEW_FROM_CARD");
                intent.setData(Uri.parse(url));
                intent.putExtra("com.aldavio.sdk.EXTRA_CONTENT", mContent);
            }
            try {
                // A missing handler is only logged; the card is still reported as expanded and
                // dismissed below.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity found to handle URL " + url);
            }

            // Notify the UI singleton that we initiated the view.
            SignalUIInternal.getInternal().didExpandCard();

        } else {

            // Notify the UI singleton that the card was closed.
            SignalUIInternal.getInternal().didCloseCard();
        }

        // Dismiss the card.
        if (dialogWindow != null)
            dialogWindow.dismiss();
        
        // Both a close without a URL and an open cancelled by the client hook reach this branch.
        if (url == null || url.length() == 0) {
            // The card was closed without opening anything, so the user may be asked whether to keep receiving content
            boolean prompted = SignalUIInternal.getInternal().getPreferences().getBoolean("sonic.was_privacy_prompted", false);
            String defaultPrompt = default_signal_privacy_prompt_title;
            // getIdentifier returns 0 when the app has no string named
            // signal_privacy_prompt_title, which selects the built-in title.
            int id = getContext().getResources().getIdentifier("signal_privacy_prompt_title", "string", getContext().getPackageName());
            String title = null;
            if (id != 0) {
                title = getContext().getResources().getString(id);
            } else {
                // No custom override for this resource id.
                title = defaultPrompt;
            }
            
            // The prompt needs the stored flag unset, the user not opted out, and
            // getNoticeAndChoice true. Any choice sets the flag, so it is not shown again, but
            // dismissing it without choosing leaves the flag unset.
            if (title != null && !prompted && !Signal.get().isUserOptedOut() && Signal.get().getNoticeAndChoice()) {
                // The click handler relies on this order: index 0 is a one-hour opt-out, 1 a full
                // opt-out, and 2 acceptance.
                final String actions[] = new String[] {
                        "Not This Visit",
                        "Never",
                        "Yes"
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(title);
                builder.setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor edit = SignalUIInternal.getInternal().getPreferences().edit();

                        // Choosing Yes (index 2) changes no opt-out state; it only changes which
                        // user action is reported below.
                        if (which == 0) {
                            Signal.get().userOptOutOneHour();
                        } else if (which == 1) {
                            Signal.get().userOptOut();
                        }

                        // Regardless of the decision, we note that the user was prompted.
                        edit.putBoolean("sonic.was_privacy_prompted", true);
                        // commit writes synchronously, so the flag is stored before the action is
                        // reported.
                        edit.commit();

                        // Notify the SDK of the user's actions with this Activation.
                        Signal.get().userActionOnContent(mContent, Signal.SignalUserActionType.valueOf(which == 2 ? "NOTICE_ACCEPT" : "NOTICE_DECLINE"));
                    }
                });
                Dialog.OnDismissListener dismissListener = new Dialog.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                };
                optOutAlert = builder.create();
                optOutAlert.setOnDismissListener(dismissListener);
                // Built on mContext and shown after this dialog was dismissed above, so it appears
                // on its own rather than over the card.
                optOutAlert.show();
            }
        }
        
    }
    
    @Override
    public void onBackPressed () {
        // Back is reported as a close-button press and goes through the same close logic instead
        // of only dismissing.
        Log.v(TAG, "card closing due to back button");
        closeCard(null, "CLICK_CLOSE_BUTTON");
    }
}
