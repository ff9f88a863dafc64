/*
 * Plays a video link taken from the extras inside a WebView. onCreate configures the WebView with
 * a black background, JavaScript, a chrome client for fullscreen, and a touch listener that
 * consumes drag moves. After the first global layout of frameLayout, it loads a generated HTML
 * page holding one video element whose src is the escaped link. Once the page finishes, a script
 * calls play on the first video element. MyChromeClient handles fullscreen by adding the player
 * view to the decor view and flipping the orientation. onConfigurationChanged hides the system
 * bars in landscape and shows them in portrait, and for one app id the window is marked secure.
 */
package com.zalralor.devpackage.videos;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

public class VideoWebViewActivity extends BaseActivity {
    private WebView webView;
    private FrameLayout frameLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_webview);
        webView = (WebView) findViewById(R.id.videoWebView);
        webView.setBackgroundColor(Color.parseColor("#000000"));
        webView.setWebChromeClient(new MyChromeClient());
        // Returning true for ACTION_MOVE consumes drag events, so the page can't be scrolled or
        // dragged. Taps and other actions still reach the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        frameLayout = findViewById(R.id.frameLayout);

        webView.setWebViewClient(new WebViewClient() {

            // The script targets the first video element in the document, which is the one
            // generated in onGlobalLayout.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Wait for the page to fully load before attempting to play the video
                String script =
                        "javascript:(function() { \n" +
                                "var video = document.getElementsByTagName('video')[0]; \n" +
                                "video.play(); \n" +
                                " })()";
                webView.loadUrl(script);
            }
        });

        // listener for view tree to complete
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {


                        // String.valueOf turns a missing extra into the text "null", so
                        // escapeAttribute never receives null.
                        String videoWebViewLink = escapeAttribute(String.valueOf(extras.getString("videoWebViewLink")));
                        // The link sits inside a double-quoted src attribute, which is why it is
                        // escaped before being joined into the markup.
                        webView.loadData("\"<html><body style=\\\"padding: 0; margin: 0;\\\">\"" +
                                        "<video src=" + '"' + videoWebViewLink + '"' + "  controls controlsList=" + '"' + "nodownload" + '"' + "  "
                                        + "style=" + '"' + "border: 0 solid black; width: 100%;" + " height: 100%; padding:0px; "
                                        + "margin:0px overflow:hidden; " + '"' + " webkitallowfullscreen mozallowfullscreen "
                                        +
                                        "allowfullscreen></video>" +
                                        "</body></html>",
                                "text/html",
                                "utf-8");

                        // unregister listener (this is important)
                        frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );


        disableVideoRecordingPossibility();

    }

    /**
     * The fields save the window state in onShowCustomView, and onHideCustomView restores it from
     * them.
     */
    public class MyChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (VideoWebViewActivity.this == null) {
                return null;
            }
            // The poster bitmap is decoded from the app's resources.
            return BitmapFactory.decodeResource(VideoWebViewActivity.this.getApplicationContext().getResources(), R.drawable.default_video_poster);
        }

        /**
         * Removes the fullscreen view, then restores the saved system UI flags and orientation
         * before telling the WebView the custom view is gone. The callback is cleared afterwards.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a view is already shown hides the current view and
            // ignores the new one.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current flags and orientation are saved before either is changed, so that
            // onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Applies a fixed system UI flag value for fullscreen. The saved value is restored in
            // onHideCustomView.
            getWindow().getDecorView().setSystemUiVisibility(3846);

            // Flips the orientation: portrait becomes landscape, and anything else becomes
            // portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. Portrait
     * shows the bars, landscape hides them, and any other orientation value leaves them as they
     * are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        }
    }

    /**
     * Applies only to one app id. FLAG_SECURE keeps the window's content out of screenshots and
     * screen recordings.
     */
    private void disableVideoRecordingPossibility() {
        if (!ConfigManager.get().getAppId().equals("93314")) {
            return;
        }
        Window window = this.getWindow(); // get the window
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        ); // flagging the window as secure

    }

    private void hideSystemUI() {
        // Android R and later use the insets controller, KitKat up to Q use visibility flags, and
        // older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // A swipe shows the bars only briefly, and they hide again on their own.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private void showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
            WindowInsetsController controller = getWindow().getInsetsController();
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            // setSystemUiVisibility replaces all flags, so this also clears the fullscreen and
            // hide-navigation flags that hideSystemUI set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * The ampersand is replaced first so that the entities added afterwards are not escaped a
     * second time. For example, a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeAttribute(String value) {
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

}
