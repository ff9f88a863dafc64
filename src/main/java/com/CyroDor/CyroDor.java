/*
 * Full-screen Android activity that shows a show's start-up content, then blanks the slide image
 * and hides the skin controls once showController.started is true. onCreate copies the launch
 * extras into static settings and builds every view in code. The first onStart loads the start
 * image, runs AppStartTask and FixtureListTask and starts the UDP receiver; later starts resume a
 * slide show, a skin browser or a welcome message, depending on which static list holds entries.
 * Images come from paths built on the content server and pass through a static LRU bitmap cache.
 * Static helpers post task objects to the main looper so that other threads can drive the UI, and
 * a hidden 1x1 SurfaceView lets the camera be opened when the device has a flash.
 */
package com.CyroDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CyroDor extends Activity implements SurfaceHolder.Callback {
    /**
     * Read by connectWifi, which trims it and does nothing when the result is empty.
     */
    public static String WifiSsid = "";
    /**
     * connectWifi also treats being on this SSID as already connected and returns without
     * switching.
     */
    public static String LastSsid = "";
    /**
     * These defaults last only until onCreate, which overwrites all five with the Intent* values
     * below.
     */
    public static String AccountNumber = "000001";
    public static String ClientName = "#ShowApp";
    public static String ShowName = "#ShowApp show";
    public static String NotificationsTitle = "#ShowApp | Be The Show";
    public static String ShowContentServer = "http://show-content.example/";
    private static String logTag  = "CrowdPixLibrary";

    /**
     * These keep their defaults when the activity starts without extras. When extras are present,
     * each key missing from the bundle leaves its field null, because Bundle.getString returns
     * null for absent keys.
     */
    public String IntentAccountNumber = "000001";
    public String IntentClientName = "#ShowApp";
    public String IntentShowName = "#ShowApp show";
    public String IntentNotificationsTitle = "#ShowApp | Be The Show";
    public String IntentContentServer = "http://show-content.example/";

    /**
     * Returned by getContentServer when ShowContentServer is null or empty.
     */
    public String DefaultContentServer = "http://show-content.example/";
    private String DefaultActionLabel = "Call to action button";
    private String AppStartGifUrl = "http://show-content.example/Content/gifs/AppStart.gif";
    static android.content.Context appContext;
    /**
     * Static, so it outlives a single activity instance in the same process. The first onStart
     * sets it at its end; after that, onStart only resumes and never repeats the start-up loading
     * or restarts the receiver.
     */
    private static boolean appInitialized = false;
    /**
     * Set by setUniverseAndFixture; together with fixturePickerShown it decides whether onStart
     * offers the seating picker.
     */
    static boolean sectionSelected = false;
    static boolean fixturePickerShown = false;
    /**
     * Set to true by the check that connectWifi schedules ten seconds after switching networks,
     * whether or not that check finds the new network.
     */
    static boolean wifiSetupComplete = false;
    static String soundsFolder = "Sounds/";
    static String contentFolder = "Content/";
    static String accountsFolder = "Accounts/";
    private static String appStartFolder = "AppStart/";
    static String imagesFolder = "Images/";
    /**
     * Each list is read by index in order: slideList drives the slide show, skinList the skin
     * browser with its back and next buttons, and fixtureList the seating picker.
     */
    static List<SlideItem> slideList = new ArrayList<>();
    static List<SectionItem> fixtureList = new ArrayList<>();
    static List<SectionEntry> skinList = new ArrayList<>();
    /**
     * Starts at -1 so that the first showNextSlide increments it to 0.
     */
    private static int slideIndex = -1;
    /**
     * Starts at -1 so that changeSkin(true) moves it to 0. onStart decrements it before calling
     * changeSkin(true), so a restart shows the current skin again instead of advancing.
     */
    private static int skinIndex = -1;
    /**
     * Flipped on each touch-down by performSkinAction to choose between a skin's two images;
     * changeSkin resets it to false.
     */
    private static boolean lampOn = false;
    public static int udpPort = 11000;
    /**
     * Started once, through start2 in the first onStart.
     */
    private static UdpReceiverStarter receiver = new UdpReceiverStarter();
    public static String statusMessage = "";
    public static ShowController showController = new ShowController();
    static String crowdpixSite = "http://www.company-site.example/";
    static TextView welcomeText;
    static TextView waitingText;
    static WebView webView;
    static ImageView slideImage;
    static RelativeLayout rootLayout;
    static Button actionButton;
    static Button backButton;
    static Button nextButton;
    static Button refreshButton;
    static MediaPlayer mp = new MediaPlayer();
    /**
     * Static camera handle, opened by surfaceCreated and released by surfaceDestroyed or
     * onDestroy. Each release sets it to null, so whichever path runs second finds nothing to
     * release, and surfaceCreated can open it again.
     */
    static android.hardware.Camera camera = null;
    static android.hardware.Camera.Parameters cameraParameters;

    /**
     * Given id 11 in onCreate so that onStart can look it up and register this activity for its
     * surface callbacks.
     */
    private SurfaceView preview = null;



    /**
     * Uses ShowName as onCreate set it from the launch extras.
     */
    final void showWelcomeMessage() {
        welcomeText.setText("Welcome to " + ShowName);
    }


    /**
     * An empty or null ShowContentServer yields DefaultContentServer; any other value, even a
     * single space, is returned unchanged.
     */
    String getContentServer(){
        if(ShowContentServer == null || ShowContentServer.equals("")){
            return DefaultContentServer;
        } else {
            return ShowContentServer;
        }
    }

    /**
     * Touch-down handler for the skin browser; it does nothing while the show runs or when no
     * skins exist. It expects skinIndex to have already been placed in range by changeSkin.
     */
    final void performSkinAction() {
        if (showController.started==true) return;
        if (skinList.size() == 0) return;
        System.out.println("Doing Skin Action");
        SectionEntry mySkin = skinList.get(skinIndex);
        // Toggled before choosing the image: on shows the skin's toggleKey image and off shows its
        // name image, so successive taps alternate between the two.
        lampOn = !lampOn;
        String mySkinImage = mySkin.name;
        if (lampOn==true){
            mySkinImage =  mySkin.toggleKey;
        }
        String fullFilePath = getContentServer() + contentFolder + accountsFolder + AccountNumber + "/" + imagesFolder + appStartFolder + mySkinImage;
        System.out.println("SkinItem Action:" + mySkin.actionMethod);
        // Only a ToggleLamp skin mirrors the new lamp state into ShowController.lightOn and posts
        // refreshLampState; other skins just swap images.
        if(mySkin.actionMethod.equals("ToggleLamp")){
            System.out.println("myLampIsOn start:" + ShowController.lightOn );
            ShowController.lightOn = lampOn;
            System.out.println("myLampIsOn end:" + ShowController.lightOn );

            refreshLampState();
            System.out.println("ToggleLamp called");
        }
        // A failed image load is swallowed, so the lamp state has already changed even when the
        // picture does not.
        try {
            loadImage(fullFilePath, slideImage);

        } catch (Exception ex) {}
    }
    /**
     * Falls back to the welcome text when there are no slides. Otherwise it shows the next slide,
     * which is the first one while the index is still -1.
     */
    final void startSlideShow() {
        System.out.println("SlideShow starting...");
        if (slideList.size() == 0) {
            showWelcomeMessage();
            return;
        }
        showNextSlide();
    }

    /**
     * Wraps the index back to 0 after the last slide: with three slides, 2 becomes 3 and then 0.
     * The index advances even while the show runs, but then the image is only cleared and its
     * alpha restored to full. Otherwise the file path is built with spaces encoded as %20 and
     * passed to animateSlide with a 200 ms fade-in, holdMillis as the display time and fadeMillis
     * as the fade-out time.
     */
    final void showNextSlide() {
        slideIndex++;
        if (slideIndex == slideList.size())
            slideIndex = 0;
        if (showController.started==true) {
            slideImage.setImageDrawable(null);
            slideImage.setImageAlpha(255);
            return;
        } else{
            SlideItem mySlide = slideList.get(slideIndex);
            int slideFadeInMillisec = 0;
            int slideDisplayMillisec = mySlide.fadeMillis;
            int slideFadeOutMillisec = 350;
            // totalTime is only logged. With holdMillis 3000 and fadeMillis 500 it prints 3000 + 0
            // + 500 + 350 = 3850, whereas animateSlide raises the fade-out to 1000, starts it at
            // 3200 and queues the image load at 4200.
            int totalTime = mySlide.holdMillis + slideFadeInMillisec + slideDisplayMillisec + slideFadeOutMillisec;
            System.out.println("About to animate " + mySlide.fileName + " for " + totalTime + " milliseconds");
            String fullFileName = new String(getContentServer() + contentFolder + accountsFolder + AccountNumber + "/" + imagesFolder + appStartFolder + mySlide.fileName);
            fullFileName = fullFileName.replace(" ", "%20");
            animateSlide(slideImage, fullFileName, 200, mySlide.holdMillis, mySlide.fadeMillis);
        }
    }

    /**
     * Builds a single-choice list with one row per fixtureList entry, in list order, and routes
     * the chosen row to a SectionSelectListener tied to this activity.
     */
    final void showFixturePicker() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Seating Section");

        // add a list
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        for (SectionItem mySection : fixtureList) {
            System.out.println("Adding section to list: " + mySection.sectionName);
            adapter.add(mySection.sectionName);
        }
        System.out.println(adapter.getCount() + " fixtures added to the ArrayAdapter");
        builder.setAdapter(adapter, new SectionSelectListener(this));

        // create and show the alert dialog
        AlertDialog fixturePickerDialog = builder.create();
        fixturePickerDialog.show();
    }

    /**
     * Shows the waiting line until showController.started is true, then empties it.
     */
    final void updateWaitingText() {
        if (showController.started==false) {
            waitingText.setText("Waiting for the " + ShowName + " to start...");
        }else {
            waitingText.setText("");
        }
    }

    /**
     * Inclusive at both ends: min 1 and max 4 give nextInt(4), which returns 0..3, plus 1, so the
     * result is 1..4. A max below min makes the bound zero or negative, which Random.nextInt
     * rejects with IllegalArgumentException.
     */
    private int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }


    /**
     * Created in onCreate with the capacity value maxMemory()/1024/8; for example, a
     * 268435456-byte heap gives 262144 / 8 = 32768. The static cache helpers need onCreate to have
     * run first.
     */
    private static LruCache bitmapCache;


    /**
     * Keys are the exact URL strings, so callers must encode spaces the same way before both
     * lookup and store.
     */
    public static Bitmap getCachedBitmap(String url){
        System.out.println("Getting from cache: " + url);
        Bitmap cachedImage = (Bitmap)bitmapCache.get(url);
        return cachedImage;
    }

    /**
     * Posting to the main looper lets background threads call this; ClearImagesTask does the
     * actual work there.
     */
    public static void refreshSlideImage() {

        new Handler(Looper.getMainLooper()).post(new ClearImagesTask());


    }
    /**
     * Picks a fixture uniformly within minFixture..maxFixture and keeps minUniverse as the
     * universe.
     */
    final void selectRandomFixture(int minUniverse, int minFixture, int maxFixture) {
        int randomFixture = randomInRange(minFixture, maxFixture);
        setUniverseAndFixture(minUniverse, randomFixture);
    }

    public static void showUniverseFixture(final int startColor, final int endColor, int duration, boolean isRolling) {
        // Hands the two colours and the duration to ColorFadeTask, which runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new ColorFadeTask(startColor, endColor, duration));

    }

    /**
     * Returns at once, clearing the image, if the show has started. Otherwise a fade-in from time
     * 0 and a fade-out that starts after the fade-in plus the display time run together in one
     * set. A LoadImageTask is queued for the moment the fade-out ends.
     */
    private void animateSlide(ImageView imageView, String fullPathName, int fadeInMillisec, int slideDisplayMillisec, int slideFadeOutMillisec) {
        if (showController.started==true){
            slideImage.setImageDrawable(null);
            slideImage.setImageAlpha(255);
            return;
        }
        // Any fade-out shorter than one second is stretched to 1000 ms.
        if (slideFadeOutMillisec < 1000) slideFadeOutMillisec = 1000;
        // Fade in
        AlphaAnimation a1 = new AlphaAnimation(0f, 1f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(fadeInMillisec);

        // Fade out
        AlphaAnimation a3 = new AlphaAnimation(1f, 0f);
        a3.setInterpolator(new AccelerateInterpolator());
        // Example: a fade-in of 200 and a display of 5000 start the fade-out at 5200; with a 1500
        // ms fade-out, the image load is queued at 6700.
        int fadeOutStartMillisec = fadeInMillisec + slideDisplayMillisec;
        a3.setStartOffset(fadeOutStartMillisec);
        a3.setDuration(slideFadeOutMillisec);


        AnimationSet s = new AnimationSet(false);//false means don't share interpolators
        s.addAnimation(a1);
        s.addAnimation(a3);
        // The animation set starts on the main looper.
        new Handler(Looper.getMainLooper()).post(new AnimateTask(this, imageView, s));
        // The delayed load uses new Handler(), which is bound to the calling thread's looper, so
        // animateSlide must run on a thread that has one.
        new Handler().postDelayed(new LoadImageTask(this, fullPathName, imageView), fadeOutStartMillisec + slideFadeOutMillisec);
    }

    /**
     * First write wins: a bitmap already stored under the URL is kept, and the new one is dropped.
     */
    public static void cacheBitmap(String url, Bitmap bitmap) {
        Bitmap existingBitmap = getCachedBitmap(url);
        if(existingBitmap==null){
            System.out.println("Adding to cache: " + url);
            bitmapCache.put(url, bitmap);
            System.out.println("Added to cache: " + url);
        }
    }

    /**
     * Spaces are encoded only for the cache key; the loader task still receives theUrl as given. A
     * hit is shown in slideImage directly, whichever imageView was passed. A miss clears
     * slideImage to transparent, runs ImageLoaderTask and waits on get(), so the calling thread
     * blocks until the load finishes. Any exception, including one from get(), is swallowed.
     */
    public static void loadImage(String theUrl, ImageView imageView){

        String fullPathName = theUrl.replace(" ", "%20");
        Bitmap bitmap = getCachedBitmap(fullPathName);
        if (bitmap != null) {
            System.out.println("Cache had: " + fullPathName);
            slideImage.setImageBitmap(bitmap);
        } else {
            System.out.println("Not in cache: " + fullPathName);
            slideImage.setImageResource(android.R.color.transparent);

            try {
                new ImageLoaderTask(theUrl, imageView).execute().get();
            } catch (Exception ex) {
            }
        }
    }
    public static void refreshSkinView() {

        // Posts the same HideBannerTask that hideActionButton posts.
        new Handler(Looper.getMainLooper()).post(new HideBannerTask());
    }


    /**
     * Marks the seat as chosen, so later onStart calls skip the picker.
     */
    private void setUniverseAndFixture(int minUniverse, int randomFixture) {
        showController.universe = minUniverse;
        showController.fixture = randomFixture;
        System.out.println("Universe set: " + showController.universe + " | Fixture set: " + showController.fixture);
        sectionSelected = true;
    }

    public static void showSlideStatus(Context context) {

        // Only posts TorchOnTask to the main looper.
        new Handler(Looper.getMainLooper()).post(new TorchOnTask());
    }

    public static void showDmxMessage(String soundUrl) {
        // clearDmxMessage calls this with an empty string.
        new Handler(Looper.getMainLooper()).post(new CheckUrlTask(soundUrl));
    }

    public static void refreshWaitingText() {

        new Handler(Looper.getMainLooper()).post(new TintBackgroundTask());
    }

    /**
     * Raises the music stream to its maximum; flag 0 requests no volume UI and no feedback sound.
     */
    public void setMaxVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * onPause calls this, so leaving the activity posts TorchOffTask.
     */
    public static void pauseDisplay(Context context) {

        new Handler(Looper.getMainLooper()).post(new TorchOffTask());
    }

    /**
     * Called after performSkinAction and changeSkin change ShowController.lightOn.
     */
    public static void refreshLampState() {
        new Handler(Looper.getMainLooper()).post(new ToggleWifiTask());
    }

    /**
     * Steps skinIndex forward or back, wrapping at both ends: with three skins, 2 going forward
     * becomes 0 and 0 going back becomes 2. It expects a non-empty skinList, which onStart checks
     * before calling. While the show runs, it clears the image and hides the three skin controls
     * but leaves the index moved.
     */
    final void changeSkin(boolean goForward) {
        System.out.println("Changing Skin - Next=" + goForward);
        if (goForward) {
            skinIndex++;
        } else {
            skinIndex--;
        }
        if (skinIndex == skinList.size()) {
            skinIndex = 0;

        }
        if (skinIndex == -1) {
            skinIndex = skinList.size() - 1;
        }
        if(showController.started==true){
            slideImage.setImageDrawable(null);
            slideImage.setImageAlpha(255);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
            return;
        }
        SectionEntry mySkin = skinList.get(skinIndex);
        String fullFilePath = getContentServer() + contentFolder + accountsFolder + AccountNumber + "/" + imagesFolder + appStartFolder + mySkin.name;
        // Each newly shown skin starts with its lamp off. The change reaches ShowController and
        // refreshLampState before the image loads.
        lampOn = false;
        ShowController.lightOn = false;
        refreshLampState();
        try {
            loadImage(fullFilePath, slideImage);

        } catch (Exception ex) {
        }
        // The middle button carries the skin's label, and all three controls become visible only
        // on this non-show path.
        refreshButton.setText(mySkin.label);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
    }

    public static void showWaitingScreen() {
        // Posts the same ShowImageTask that showWebContent posts.
        new Handler(Looper.getMainLooper()).post(new ShowImageTask());
    }

    public static void hideWaitingScreen() {
        new Handler(Looper.getMainLooper()).post(new ResetMediaTask());
    }


    public static void showConnectionLost() {
        new Handler(Looper.getMainLooper()).post(new ShowTitleTask());
    }

    public static void showActionButton() {
        new Handler(Looper.getMainLooper()).post(new ShowPreviewTask());
    }

    public static void hideActionButton() {
        new Handler(Looper.getMainLooper()).post(new HideBannerTask());
    }

    public static void showWebContent() {
        new Handler(Looper.getMainLooper()).post(new ShowImageTask());
    }

    public static void clearDmxMessage() {
        showDmxMessage("");
    }

    /**
     * Switches Wi-Fi to the open network named by WifiSsid. It turns Wi-Fi on if it is off, and
     * returns when the SSID is blank or the device already reports WifiSsid or LastSsid. Otherwise
     * it adds an open configuration if none with that SSID exists, then disconnects, enables that
     * network exclusively and reconnects. Ten seconds later, a queued check repeats the switch
     * once if the reported SSID has not changed.
     */
    public static void connectWifi(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() == false) {
            System.out.println("WiFi was Off, turning on WiFi");
            wifiManager.setWifiEnabled(true);
        }

        String newSsid = WifiSsid.trim();
        if(newSsid.equals("")) return;
        System.out.println("Desired SSID to connect: " + newSsid);
        WifiInfo info = wifiManager.getConnectionInfo();
        String currentSsid = info.getSSID();
        // getSSID reports names wrapped in double quotes, so both candidates are quoted before
        // comparing; a network named Stage is reported as Stage with a quote on each side.
        if(currentSsid.equals("\"" + LastSsid + "\"") || currentSsid.equals("\"" + newSsid + "\"")){
            System.out.println("Already connected to " + currentSsid);
            return;
        } else{


            System.out.println("Attempting to change WiFi SSIDs to: " + newSsid);

                // Open network with no key management, marked hidden so it can be joined even when
                // it does not broadcast, and given the highest priority value.
                WifiConfiguration wc = new WifiConfiguration();
                wc.SSID = "\"" + newSsid + "\"";
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.priority = Integer.MAX_VALUE;

                System.out.println("Adding SSID to WiFi Manager: " + wc.SSID);
                boolean isInList = false;
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                // getConfiguredNetworks can return null, which is treated as no saved networks.
                if (list == null) list = new ArrayList<>();
                for (WifiConfiguration i : list) {
                    if (i.SSID != null && i.SSID.equals("\"" + newSsid + "\"")) {
                        isInList = true;
                        break;
                    }
                }

                if(!isInList){
                    // The id from addNetwork is stored on wc. Appending wc lets the loop below
                    // find and enable it, because the configured list was read before adding.
                    wc.networkId = wifiManager.addNetwork(wc);
                    list.add(wc);
                    System.out.println(wc.SSID + " added to WiFi Manager.");
                }else{
                    System.out.println(wc.SSID + " exists in WiFi Manager.");
                }

                System.out.println("Currently connected to SSID: " + currentSsid + ", try changing to: " + newSsid);

                for (WifiConfiguration i : list) {
                    System.out.println(i.SSID + " | " + "\"" + newSsid + "\"");
                    if (i.SSID != null && i.SSID.equals("\"" + newSsid + "\"")) {
                        System.out.println("WiFi Disconnecting...");
                        wifiManager.disconnect();
                        System.out.println("WiFi Disconnected... trying to reconnect.");
                        // Passing true also disables every other configured network, so the device
                        // tries only this one.
                        wifiManager.enableNetwork(i.networkId, true);
                        System.out.println("Attempting connection to WiFi SSID: " + newSsid);

                        System.out.println("Reconnecting Wifi");
                        wifiManager.reconnect();
                        System.out.println("Reconnected Wifi");
                        break;
                    }
                }

                // The connection completes asynchronously, so the SSID read here may still be the
                // old one; the delayed check below covers that case.
                info = wifiManager.getConnectionInfo();
                String connectedSsid = info.getSSID();
                System.out.println("Finally connected to " + connectedSsid);

                // The delayed check uses new Handler(), bound to the calling thread's looper, so
                // connectWifi must be called from a thread that has one.
                final List<WifiConfiguration> list2 = list;
                // Check the connection again after 10 seconds
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        wifiSetupComplete = true;
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String currentSsid2b = info.getSSID();
                        System.out.println("Checking connection again");
                        System.out.println("info: " + info);
                        System.out.println("currentSsid2: " + currentSsid);
                        // Still reporting the SSID seen before the switch counts as failure, and
                        // the same disconnect, enable and reconnect steps run once more.
                        if(info==null || currentSsid2b.equals(currentSsid )){
                            System.out.println("Checking connection again: Failed, still on: " + currentSsid);
                            for (WifiConfiguration i : list2) {
                                System.out.println(i.SSID + " | " + "\'" + newSsid + "\'");
                                if (i.SSID != null && i.SSID.equals("\"" + newSsid + "\"")) {
                                    System.out.println("WiFi Disconnecting...");
                                    wifiManager.disconnect();
                                    System.out.println("WiFi Disconnected... trying to reconnect.");
                                    wifiManager.enableNetwork(i.networkId, true);
                                    System.out.println("Attempting connection to WiFi SSID: " + newSsid);

                                    System.out.println("Reconnecting Wifi");
                                    wifiManager.reconnect();
                                    System.out.println("Reconnected Wifi");
                                    break;


                                }
                            }
                        } else{
                            System.out.println("Checking connection again: Success, now on: " + currentSsid);
                        }
                    }
                }, 10000);

            }
    }

    /**
     * Reads the launch extras, copies them into the static settings, makes the window title-less,
     * keeps the screen on at full brightness, builds every view with fixed ids and creates the
     * bitmap cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("" + "onCreate called...");
        CyroDor.appContext = getApplicationContext();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            IntentAccountNumber = extras.getString("AccountNumber");
            IntentClientName = extras.getString("ClientName");
            IntentShowName = extras.getString("ShowName");
            IntentNotificationsTitle = extras.getString("NotificationsTitle");
            IntentContentServer = extras.getString("ShowContentServer");
        }
        // getContentServer covers a null or empty ShowContentServer; the other four fields get no
        // such fallback.
        AccountNumber = IntentAccountNumber;
        ClientName = IntentClientName;
        ShowName = IntentShowName;
        NotificationsTitle = IntentNotificationsTitle;
        ShowContentServer = IntentContentServer;


        System.out.println("sAccountNumber: " + AccountNumber);
        System.out.println("sClientName: " + ClientName);
        System.out.println("sShowName: " + ShowName);
        System.out.println("sNotificationsTitle: " + NotificationsTitle);
        System.out.println("sShowContentServer: " + ShowContentServer);
        // Window features must be requested before setContentView, which comes at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0f sets full brightness for this window only.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        rootLayout = new RelativeLayout(this);
        slideImage = new ImageView(this);
        webView = new WebView(this);
        welcomeText = new TextView(this);
        waitingText = new TextView(this);
        actionButton = new Button(this);
        backButton = new Button(this);
        nextButton = new Button(this);
        refreshButton = new Button(this);


        preview = new SurfaceView(this);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setId(1);
        rootLayout.setBackgroundColor(Color.BLACK);
        slideImage.setId(2);
        // slideImage and webView share this params object, so both fill the parent, centred, with
        // a 70 px bottom margin that leaves the waiting strip uncovered.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 70;
        rootLayout.addView(slideImage, layoutParams);
        webView.setId(3);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setVisibility(View.INVISIBLE);
        rootLayout.addView(webView, layoutParams);
        welcomeText.setId(4);
        welcomeText.setText("");
        welcomeText.setTextSize(48);
        welcomeText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        welcomeText.setGravity(Gravity.CENTER);
        welcomeText.setBackgroundColor(Color.TRANSPARENT);
        welcomeText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.rightMargin = 0;
        layoutParams2.bottomMargin = 70;
        rootLayout.addView(welcomeText, layoutParams2);
        actionButton.setId(5);
        actionButton.setText("Call to action");
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundColor(Color.GRAY);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setPadding(0,0,0,0);
        GradientDrawable actionBackgroundNormal = new GradientDrawable();
        actionBackgroundNormal.setColor(Color.GRAY);
        actionBackgroundNormal.setCornerRadius(15);
        actionBackgroundNormal.setStroke(4, Color.BLACK);
        actionButton.setBackground(actionBackgroundNormal);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(new OpenLinkListener(this));
        // Same size and position as refreshButton, so the two overlap. Visibility decides which
        // one shows, and refreshButton is added later and brought to the front.
        RelativeLayout.LayoutParams layoutParamsAction = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsAction.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsAction.leftMargin = 100;
        layoutParamsAction.rightMargin = 100;
        layoutParamsAction.bottomMargin = 120;
        layoutParamsAction.height = 150;

        rootLayout.addView(actionButton, layoutParamsAction);
        actionButton.bringToFront();




        waitingText.setId(6);
        waitingText.setTextSize(14);
        waitingText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        waitingText.setGravity(Gravity.CENTER);
        waitingText.setBackgroundColor(Color.BLACK);
        waitingText.setTextColor(Color.WHITE);
        waitingText.setPadding(0,0,0,0);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams3.rightMargin = 0;
        layoutParams3.bottomMargin = 0;
        // 70 px high, matching the bottom margin of the centred views above it.
        layoutParams3.height = 70;
        rootLayout.addView(waitingText, layoutParams3);
        waitingText.bringToFront();

        backButton.setId(7);
        backButton.setText("<");
        backButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        backButton.setGravity(Gravity.CENTER);
        backButton.setBackgroundColor(Color.BLACK);
        backButton.setTextColor(Color.WHITE);
        backButton.setPadding(0,0,0,0);
        GradientDrawable backBackgroundNormal = new GradientDrawable();
        backBackgroundNormal.setColor(Color.BLACK);
        backBackgroundNormal.setCornerRadius(10);
        backBackgroundNormal.setStroke(8, Color.GRAY);
        backButton.setBackground(backBackgroundNormal);
        backButton.setVisibility(View.INVISIBLE);
        // Clicks on the back button go to ModeOffClickListener, and clicks on the next button
        // below go to ModeOnClickListener.
        backButton.setOnClickListener(new ModeOffClickListener(this));
        RelativeLayout.LayoutParams layoutParamsBack = new RelativeLayout.LayoutParams(125, 125);
        layoutParamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsBack.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsBack.leftMargin = 25;
        rootLayout.addView(backButton, layoutParamsBack);
        backButton.bringToFront();

        nextButton.setId(8);
        nextButton.setText(">");
        nextButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setBackgroundColor(Color.BLACK);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setPadding(0,0,0,0);
        GradientDrawable nextBackgroundNormal = new GradientDrawable();
        nextBackgroundNormal.setColor(Color.BLACK);
        nextBackgroundNormal.setCornerRadius(10);
        nextBackgroundNormal.setStroke(8, Color.GRAY);
        nextButton.setBackground(nextBackgroundNormal);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new ModeOnClickListener(this));
        RelativeLayout.LayoutParams layoutParamsNext = new RelativeLayout.LayoutParams(125, 125);

        layoutParamsNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsNext.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsNext.rightMargin = 25;
        rootLayout.addView(nextButton, layoutParamsNext);
        nextButton.bringToFront();

        refreshButton.setId(9);
        refreshButton.setText("");
        refreshButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setBackgroundColor(Color.GRAY);
        refreshButton.setTextColor(Color.WHITE);
        refreshButton.setPadding(0,0,0,0);
        GradientDrawable refreshBackgroundMid = new GradientDrawable();
        refreshBackgroundMid.setColor(Color.GRAY);
        refreshBackgroundMid.setCornerRadius(15);
        refreshBackgroundMid.setStroke(4, Color.BLACK);
        refreshButton.setBackground(refreshBackgroundMid);
        refreshButton.setVisibility(View.INVISIBLE);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        RelativeLayout.LayoutParams layoutParamsMid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsMid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsMid.leftMargin = 100;
        layoutParamsMid.rightMargin = 100;
        layoutParamsMid.bottomMargin = 120;
        layoutParamsMid.height = 150;
        rootLayout.addView(refreshButton, layoutParamsMid);
        refreshButton.bringToFront();

        preview.setId(11);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.leftMargin = 0;
        lp2.bottomMargin = 0;
        // A 1x1 surface keeps the preview out of sight while still giving the camera a surface to
        // attach to in surfaceCreated.
        lp2.height = 1;
        lp2.width = 1;
        rootLayout.addView(preview, lp2);

        // Sets the content view before the cache is created, so nothing here may load images yet.
        setContentView(rootLayout);

// Use 1/8th of the available memory for this memory cache.
        bitmapCache = new BitmapCache(this, (int)(Runtime.getRuntime().maxMemory() / 1024) / 8);

    }


    @Override
    protected void onDestroy() {
        // Releases the camera if it is still held; any error is ignored so teardown continues.
        super.onDestroy();
        try{
            if (camera!=null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }catch (Exception ex){

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Exceptions are ignored so pausing never fails because of the posted task.
            pauseDisplay(appContext);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart called... setting mHolder callback");
        SurfaceView surfaceView = (SurfaceView)findViewById(11);
        // The surface callback is registered again on every start, before the first-run check.
        surfaceView.getHolder().addCallback(this);
        System.out.println("Initialized:" + appInitialized);
        // On later starts, the start-up loading is skipped and the screen is restored from the
        // static state.
        if (appInitialized == true) {

            if (showController.started==false) {
                updateWaitingText();
                if (slideList.size() > 0) {
                    startSlideShow();
                } else if(skinList.size()>0){
                    // Decrementing first makes changeSkin(true) land on the same skin again.
                    skinIndex--;
                    lampOn = !lampOn;
                    changeSkin(true);
                }else{
                    showWelcomeMessage();
                }
                // A single section is never offered: the picker needs at least two fixtures, no
                // selection yet and no earlier showing.
                if (sectionSelected == false && fixturePickerShown==false && fixtureList.size() > 1) {
                    showFixturePicker();
                }
            } else{
                // After a restart during the show, the state is cleared and the last received
                // packet is replayed so that the display catches up.
                if(!ShowController.lastDmx.equals("")) {
                    System.out.println("Re-calling dmx message: " + ShowController.lastDmx);
                    showController.clearState();
                    showController.handlePacket(ShowController.lastDmx);
                }
            }
            return;
        }
        try {
            // Goes through the cache, and on a miss blocks until the start image has loaded.
            loadImage(getContentServer() + contentFolder + accountsFolder + AccountNumber + "/" + imagesFolder + appStartFolder + "AppStart.gif", slideImage);
        } catch (Exception ex) {
        }
        // Both tasks are executed in turn before the receiver starts.
        AppStartTask appStartTask = new AppStartTask(CyroDor.this);
        appStartTask.execute();
        System.out.println("StartSlideShow done.");
        FixtureListTask fixtureListTask = new FixtureListTask(CyroDor.this);
        fixtureListTask.execute();
        System.out.println("FixturePicker done.");
        // Runs once per process, because appInitialized is set right after it.
        receiver.start2();
        appInitialized = true;
    }


    /**
     * Only touch-down does work. Up, move, cancel and outside events are consumed without action,
     * other actions go to the default handler, and any exception makes the event count as
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean handled = false;
        try {

            switch (MotionEventCompat.getActionMasked(evt)) {
                case MotionEvent.ACTION_DOWN: {
                    Log.d(logTag, "Action was DOWN");
                    performSkinAction();
                    handled = true;
                    break;
                }

                case MotionEvent.ACTION_UP:
                    Log.d(logTag, "Action was UP");
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.d(logTag, "Action was MOVE");
                    handled = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    Log.d(logTag, "Action was CANCEL");
                    handled = true;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    Log.d(logTag, "Movement occurred outside bounds "
                            + "of current screen element");
                    handled = true;
                    break;
                default:
                    handled = super.onTouchEvent(evt);
                    break;
            }
        }catch( Exception ex){
            handled=false;
        }

        return handled;
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width,
                               int height) {
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated called...");
        // Opens the camera only when none is held and the device reports a flash.
        if(camera==null) {
            boolean hasFlash = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {
                System.out.println("NO FLASH AVAILABLE!!!");
                return;
            }

            System.out.println("Preparing Camera...");
            camera = Camera.open();
            try {
                // A SurfaceTexture target is set first; setPreviewDisplay below then moves the
                // preview onto this holder's surface.
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                camera.setPreviewTexture(surfaceTexture);
                System.out.println("Preview Texture set...");
            } catch (Exception ex) {
            }
            // Parameters are read once here and kept in the static field.
            cameraParameters = camera.getParameters();

            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception ex) {
                // A failed preview start releases the camera and leaves it null, so a later
                // surfaceCreated can try again.
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        System.out.println("surfaceDestroyed called...");
        // Stops the preview and releases the camera, so the next surfaceCreated can open it again.
        if(CyroDor.camera!=null) {

            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

    }
}
