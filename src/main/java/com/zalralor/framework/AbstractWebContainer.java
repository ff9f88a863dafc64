/*
 * Hosts a full-screen WebView, with an initially hidden PDF view layered above it, inside an
 * activity. Subclasses decide what to load and how page events are handled through loadWebView and
 * createWebViewClient. onCreate reads the intent extras, builds the toolbar and the WebView, and
 * then wires optional back, forward, refresh, open-in-browser, share and print controls. The views
 * list collects views that setControlState reveals, for example through the webViewReady runnable.
 * Print and share treat PDF URLs specially, and onDestroy deletes the file the injected
 * DownloadManager keeps for a PDF serviceUrl.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DebouncedOnClickListener;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PDFPrintDocumentAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;
import com.turfpath.app_23335.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public abstract class AbstractWebContainer extends BaseActivity {
    
    public static final String TAG = AbstractWebContainer.class.getName();
    protected View printButton;

    @Inject
    public DownloadManager manager;

    
    /**
     * Views that setControlState shows; createWebView adds the wrapper and the WebView, and
     * subclasses may add more.
     */
    protected List<View> views= new ArrayList<>();
    /**
     * Set by the first changeTitle call, so the first page title received is skipped and only
     * later titles reach the toolbar.
     */
    private boolean readyToChangeTitle = false;

    protected String id;
    protected String html;

    protected WebChromeClient chromeClient;
    protected WebViewClient mWebViewClient;

    protected WebView webView;
    protected RelativeLayout progress;
    protected RelativeLayout customViewContainer;
    protected RelativeLayout webviewWrapper;
    protected PDFView pdfView;

    /**
     * Not posted anywhere in this class; running it calls setControlState(true), which hides the
     * spinner and makes every view in views visible.
     */
    protected Runnable webViewReady = new Runnable() {
        @Override
        public void run() {
            setControlState(true);
        }
    };
    
    
    
    /**
     * Called at the end of createWebView and again on refresh, so it must cope with running more
     * than once on the same WebView.
     */
    protected abstract void loadWebView();
    protected abstract WebViewClient createWebViewClient();
    
    /**
     * The default chrome client passes each received page title to changeTitle; an override that
     * drops this call also drops the toolbar title updates.
     */
    protected WebChromeClient getWebChromeClient (){
        return new WebChromeClient() {
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
                changeTitle(newTitle);
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_container);
        ((App)(getApplicationContext())).getComponent().inject(this);

        // extras, title and serviceUrl are not declared here but inherited; each field stays null
        // when its extra is absent.
        if (extras != null) {
            id = extras.getString("id");
            title = extras.getString("title");
            serviceUrl = extras.getString("url");
            html = extras.getString("html");
        }
        
        // An empty or missing title falls back to the generic webpage string before the toolbar is
        // built.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.webpage);
        }
        configToolBar();
        
        ViewBuilder.windowBackground(findViewById(R.id.container));
        progress = findViewById(R.id.progress_component_large);
        customViewContainer = findViewById(R.id.custom_view_container);
        webviewWrapper = findViewById(R.id.webview_wrapper);
        // Must come after the layout views are found, because createWebView adds the WebView into
        // webviewWrapper and then calls loadWebView.
        createWebView();

        View backButton, forwardButton, share, print, refresh, openInBrowser;
        // Controls appear unless hideControls is true; with no extras at all, or with the key
        // missing, the controls are shown.
        if (extras != null ? !extras.getBoolean("hideControls") : true) {
            backButton = addFontIconToToolBar(R.string.ic_arrow_back);
            forwardButton = addFontIconToToolBar(R.string.ic_arrow);
            View bottomMenu = findViewById(R.id.bottom_toolbar);
            bottomMenu.setVisibility(View.VISIBLE);
            refresh = bottomMenu.findViewById(R.id.refresh_button);
            openInBrowser = bottomMenu.findViewById(R.id.open_in_browser_button);
            share = bottomMenu.findViewById(R.id.share_button);
            printButton = bottomMenu.findViewById(R.id.print_button);
            forwardButton.setOnClickListener(new OnWebForwardClickListener());
            backButton.setOnClickListener(new OnWebBackClickListener());
            refresh.setOnClickListener(new OnWebRefreshClickListener());
            openInBrowser.setOnClickListener(new OnWebClickListener());
            share.setOnClickListener(new OnShareClickListener());
            printButton.setOnClickListener(new OnPrintClickListener());
            // Print starts disabled; printPdf re-enables it when its fetch finishes or fails.
            printButton.setClickable(false);
            // Printing needs the KitKat print framework, so on older versions the button is hidden
            // but keeps its layout space, being INVISIBLE rather than GONE.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                printButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Asks before handing off a download: Yes passes the URL to whichever app handles ACTION_VIEW,
     * and No only closes the dialog.
     */
    private void downloadDialog(final String url) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.begin_download)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Overridable factory; createWebView calls it once and then installs the clients, download
     * handling and settings on whatever it returns.
     */
    @SuppressLint("JavascriptInterface")
    public WebView getInitialWebView(){
        return new WebView(this);
    };

    private void createWebView() {
        webView = getInitialWebView();
        // The client instances are kept in fields so subclasses can reach the same objects later.
        webView.setWebViewClient(mWebViewClient = createWebViewClient());
        webView.setWebChromeClient(chromeClient = getWebChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadDialog(url);
            }
        });
        setWebViewSettings();

        // The PDF view sits above the WebView in the same wrapper but starts invisible, so the
        // WebView shows until something reveals the PDF view.
        pdfView = new PDFView(this, null);
        pdfView.setVisibility(View.INVISIBLE);

        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webviewWrapper.addView(pdfView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        views.add(webviewWrapper);
        views.add(webView);

        // Loading starts last, after the clients and settings are in place, so the first page
        // already gets title and download handling.
        loadWebView();
    }

    protected void setWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Local file URLs may load, but scripts in them cannot read other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs (false);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);

        // Mixed-content mode exists from Lollipop on; ALWAYS_ALLOW lets HTTPS pages load HTTP
        // resources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
    
    /**
     * With true, the spinner is hidden and every view in views is made visible. With false, the
     * spinner is shown and every view except the WebView is still set VISIBLE, while the WebView
     * keeps its current visibility.
     */
    protected void setControlState(boolean on) {
        
        progress.setVisibility(on ? View.GONE : View.VISIBLE);
        
        for (View view : views) {
            if (view.equals(webView)) {
                if (on) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // Lets the WebView pause its background processing while the activity is not in front.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A PDF serviceUrl may have been fetched to a file through manager, so that file is
        // removed before the activity goes away.
        if (serviceUrl != null && serviceUrl.endsWith(".pdf")) {
            manager.deletePdfFile(serviceUrl);
        }
        webView.destroy();
        // Cleared after destroy so the destroyed WebView is not used again through this field.
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * Example: the first title received only sets the flag, and a later non-empty title replaces
     * the toolbar text. Empty titles never change it.
     */
    protected void changeTitle(final String newTitle) {
        if (readyToChangeTitle && !Utils.isEmpty(newTitle)) {
            configToolBar(newTitle);
        } else {
            readyToChangeTitle = true;
        }
    }
    
    /**
     * Prints whatever page the WebView currently shows, with default print attributes; nothing
     * happens if the print service is unavailable.
     */
    private void printFromWebView() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter;
        String jobName;

            printAdapter = webView.createPrintDocumentAdapter();
            jobName = getString(io.rover.R.string.app_name) + " Web Document";

        if (printManager != null) {
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }

    /**
     * Fetches the PDF on the io scheduler and prints it on the main thread. The button is disabled
     * meanwhile and re-enabled on both success and error, so a failed fetch does not leave
     * printing blocked.
     */
    private void printPdf(String fileUrl) {
        if (printButton != null)
            printButton.setClickable(false);
        manager.getPdfFile(fileUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    String jobName = getString(io.rover.R.string.app_name) + " " + file.getName();
                    if (printManager != null) {
                        printManager.print(jobName, new PDFPrintDocumentAdapter(AbstractWebContainer.this, file.getName(), file.getPath()), null);
                    }
                    if (printButton != null)
                        printButton.setClickable(true);
                }, throwable -> {
                    L.e(TAG, throwable.getMessage());
                    // Any failure is reported to the user as a connectivity problem, whatever the
                    // actual cause.
                    MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT, 215132);
                    if (printButton != null)
                        printButton.setClickable(true);
                });
    }

    private class OnPrintClickListener extends DebouncedOnClickListener {

        public OnPrintClickListener() {
            super(1000);
        }

//  Works for Android KitKat and newer

        @Override
        public void onDebouncedClick(View v) {
            // Below KitKat the click is ignored, matching the hidden button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

                String url = AbstractWebContainer.this.serviceUrl;
                // PDF URLs are printed from a downloaded file; anything else prints the rendered
                // page.
                if (url != null && url.endsWith(".pdf")) {
                    if (url.contains("docs.google.com/viewer")) { //some documents are hosted on the google docs, therefore the url must be adjusted
                        // The non-greedy group takes the text after the first url= up to the first
                        // .pdf. For ...viewer?url=X/doc.pdf, group 1 is X/doc and the result is
                        // X/doc.pdf. With no match, the viewer URL is used unchanged.
                        final String regex = "url=(.*?)\\.pdf";

                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(url);

                        if (matcher.find()) {
                            url = matcher.group(1) + ".pdf";
                        }
                    }
                    printPdf(url);
                } else {
                    printFromWebView();
                }

            }
        }

    private class OnShareClickListener extends MoroActionListener {

        public OnShareClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // A PDF serviceUrl is shared as it is, even if the WebView has navigated elsewhere;
            // otherwise the page currently shown is shared.
            String url = (AbstractWebContainer.this.serviceUrl != null && AbstractWebContainer.this.serviceUrl.endsWith(".pdf")) ?
                    AbstractWebContainer.this.serviceUrl : AbstractWebContainer.this.webView.getUrl();
            if (!Utils.isEmpty(url)) {
                if (url.endsWith(".pdf")){ //some documents are hosted on the google docs, therefore the url must be adjusted
                    if (url.contains("docs.google.com/viewer")) {
                        final String regex = "url=(.*?)\\.pdf";

                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(url);

                        if (matcher.find()) {
                            url = matcher.group(1) + ".pdf";
                        }
                    }
                }
                // Sent as plain text through ACTION_SEND without a chooser.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
        }

    }

    private class OnWebClickListener extends MoroActionListener {

        public OnWebClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Opens serviceUrl rather than the current page; a missing handler app is only logged.
            if (!Utils.isEmpty(serviceUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AbstractWebContainer.this.serviceUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exp) {
                    L.e(TAG, "There are no activity found with url " + serviceUrl);
                }
            }
        }

    }

    private class OnWebRefreshClickListener extends MoroActionListener {

        public OnWebRefreshClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Shows the spinner before reloading; the views are revealed again only when
            // setControlState(true) runs.
            setControlState(false);
            loadWebView();
        }

    }

    private class OnWebForwardClickListener extends MoroActionListener {

        public OnWebForwardClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Besides moving forward in WebView history, a loaded PDF jumps to its last page.
            webView.goForward();

            if (AbstractWebContainer.this.pdfView != null && pdfView.getPageCount() > 0) {
                pdfView.jumpTo(pdfView.getPageCount() - 1);
            }
        }

    }

    private class OnWebBackClickListener extends MoroActionListener {

        public OnWebBackClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Besides going back in WebView history, a loaded PDF jumps to its first page.
            webView.goBack();

            if (AbstractWebContainer.this.pdfView != null && pdfView.getPageCount() > 0) {
                pdfView.jumpTo(0);
            }
        }

    }

}
