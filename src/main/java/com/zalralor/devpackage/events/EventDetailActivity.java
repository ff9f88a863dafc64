/*
 * Shows the detail screen for one event. onCreate sets up the view pager and calls getDetail,
 * which asks DataAccess for the detail feed with this activity as the callback. onDataReady hands
 * the first row to the showsReady runnable on the handler. That runnable fills the header with the
 * location, date range and image, and builds the tabs through setupViewPager only on the first
 * delivery. The tab order is info, going, photos, comments, and each tab is present only under its
 * feature and app-id checks. Photo uploads chain camera or gallery, then a preview screen, then a
 * photos-tab refresh, all through onActivityResult request codes.
 */
package com.zalralor.devpackage.events;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.ActionButton;
import com.zalralor.views.FontIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TimeZone;

public class EventDetailActivity extends BaseSocialActivity {

    public static final String TAG = EventDetailActivity.class.getName();


    /**
     * Dialog ids handled by onCreateDialog; any other id gives no dialog.
     */
    public static final int DIALOG_CALENDAR = 0;
    public static final int DIALOG_CHOOSE_PHOTO_SOURCE = 2;

    /**
     * Set by startCameraIntent to the MediaStore row the camera writes into, and read back when
     * request 121 returns OK.
     */
    private Uri capturedImageURI;

    /**
     * Stays true only while setupViewPager adds neither the info tab nor the photos tab;
     * onResumeFragments skips its media player change while it is true.
     */
    private Boolean isCommentsFragmentSingle = true;
    /**
     * Uppercase captions built in setupViewPager and compared by trackTabByCaption.
     */
    private String infoTabCaption;
    private String photosTabCaption;
    private String commentsTabCaption;
    /**
     * Position of the going tab, set in setupViewPager; updateCommentsCount rewrites the custom
     * view at this index, so it must match the adapter's order.
     */
    private int goingTabIndex = 0;

    /**
     * Event row from the latest delivery; setupViewPager and makeCalendarEvent read it, so
     * showsReady must have run first.
     */
    private DataRow row;
    /**
     * Event id sent to the upload preview with each photo.
     */
    private String itemId;
    private TextView locationIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        controller = "TourBusDetailViewController";
        init();

        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // With at most four tabs, a limit of 4 keeps every tab's fragment alive while swiping
        // instead of recreating it.
        viewPager.setOffscreenPageLimit(4);

        initAppBar(false);
        // Starts the asynchronous load; the screen is filled later from onDataReady.
        getDetail();

        GATrackingHelper.trackScreen(GAScreen.EVENT_DETAIL);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled here; cancelled or failed ones go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery pick from startGalleryIntent: the picked content URI goes to the upload
                // preview.
                case 122:
                    if (intent != null && intent.getData() != null) {
                        postPhoto(intent.getDataString());
                    }
                    return;

                // Camera capture from startCameraIntent: the image was written to
                // capturedImageURI, so the returned intent is not read.
                case 121:
                    if (capturedImageURI != null) {
                        postPhoto(capturedImageURI.toString());
                    }
                    return;

                // Upload preview finished, so the photos tab is reloaded. These three cases return
                // without calling super.
                case 123:
                    handler.post(photoPosted);
                    return;
                // Unlike the cases above, this one breaks, so super.onActivityResult still runs.
                case 221:
                    if (prefMan.getBoolean("isLoggedInFoursquare")) {
                        Intent myIntent = new Intent(App.get(), VenuesActivity.class);
                        myIntent.putExtra("type", "foursquare");
                        startActivity(myIntent);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * May be called off the UI thread, so the tab change is posted with runOnUiThread. It reuses
     * the going tab's custom view when one exists and otherwise builds one, labelling it in both
     * cases with the uppercase going caption and the given count.
     */
    public void updateCommentsCount(final String commentsCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View customView = tabLayout.getTabAt(goingTabIndex).getCustomView();
                    if (customView != null) {
                        customView = ViewBuilder.updateTabView(customView, getString(R.string.going).toUpperCase(), commentsCount);
                    } else {
                        customView = ViewBuilder.setUpTabView(getString(R.string.going).toUpperCase(), commentsCount, context);
                    }
                    tabLayout.getTabAt(goingTabIndex).setCustomView(customView);
                }
            });
    }

    @Override
    protected void onDestroy() {
        // showsReady may still be queued on the handler after onDataReady posted it, so it is
        // switched off before super.onDestroy().
        showsReady.setEnabled(false);

        super.onDestroy();
    }

    /**
     * Runs on the handler with the row set by onDataReady. The header is refreshed on every run,
     * but the tabs are built only once, guarded by initialized.
     */
    private final DataReadyRunnable showsReady = new DataReadyRunnable() {
        @Override
        public void execute() {

            row = (DataRow) data;
            commentType = row.getValue("show");
            guid = row.getValue(R.string.K_GUID);
            String body = row.getValue(EventDetailModel.BODY);
            itemId = row.getValue(EventDetailModel.ID);
            String city = row.getValue(EventDetailModel.CITY);
            String state = row.getValue(EventDetailModel.STATE);
            String venue = row.getValue(EventDetailModel.VENUE);
            String webContent = "";
            StringBuffer location = new StringBuffer("");
            // City and state join the location only when the row has a title. For example, city
            // Springfield, state IL and venue Hall give "Springfield, IL", then "Hall" on a second
            // line.
            if (!TextUtils.isEmpty(row.getValue(EventDetailModel.TITLE))) {
                location.append(city);
                if (!TextUtils.isEmpty(state)) {
                    location.append(", ").append(state);
                }
            }

            // The newline is added only when city text came first, so a row with only a venue
            // shows just the venue.
            if (!TextUtils.isEmpty(venue)) {
                if (!TextUtils.isEmpty(location)) {
                    location.append("\n");
                }
                location.append(venue);
            }

            String timestamp = row.getValue(EventDetailModel.TIMESTAMP);
            String end = row.getValue(EventDetailModel.END);
            String timezone = row.getValue(R.string.K_TIMEZONE);
            // The short zone name follows the range; for example, America/Chicago appends CST.
            // Standard time is always named because the first argument is false, and an unknown id
            // falls back to GMT.
            String dateStr = DateUtil.getDateRange(timestamp, end, timezone).toString();
            dateStr += " " + TimeZone.getTimeZone(timezone).getDisplayName(false, TimeZone.SHORT);

            if (!TextUtils.isEmpty(location.toString())) {
                TextView locationTV = (TextView) findViewById(R.id.event_location_name);
                locationTV.setText(location);
                locationTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
                findViewById(R.id.event_location).setVisibility(View.VISIBLE);
            } else { // hide location section
                findViewById(R.id.event_location).setVisibility(View.GONE);
            }

            descriptionTV.setMaxLines(2);
            descriptionTV.setText(dateStr);

            // With no detail image the thumbnail is hidden. Otherwise Glide loads it
            // centre-cropped and disk-cached, with the share listener's request listener attached,
            // and the same URL feeds the blurred header.
            imageUrl = UrlUtils.getDetailImageUrl(row);

            if (Utils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.GONE);
            } else {
                Glide.with(EventDetailActivity.this)
                        .load(imageUrl)
                        .asBitmap()
                        .centerCrop()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(shareClickListener.getShareImageRequestListener())
                        .into(thumbnailIV);

                setBlurredHeaderImage(imageUrl);

            }

            // Tabs are built only on the first delivery; later deliveries leave them in place.
            if (!initialized) {

                // A non-empty body is wrapped in the news detail HTML template; an empty body
                // leaves webContent empty.
                if (!TextUtils.isEmpty(body)) {
                    webContent = WebHelper.constructWebDetail(body, "htmltemplates/news_detail.html");
                }

                // For one fixed app id the raw body replaces the templated one, even when it is
                // empty.
                if (ConfigHelper.get().getAppId().equals("122599")) {
                    webContent = body;
                }


                // The map URL alone is enough to create the info tab.
                setupViewPager(viewPager, webContent, row.getValue(EventDetailModel.MAP_URL));
            }

            initialized = true;
        }
    };

    @Override
    public void onDataReady(Object data) {
        // getFirst may give null when the feed has no row, and then the error runnable is posted
        // instead. The row is set on showsReady before posting so that execute sees it.
        DataRow model = ((EventDetailModel) data).getFirst();
        showsReady.setData(model);

        if (model != null) {
            handler.post(showsReady);
        } else {
            handler.post(error);
        }
    }

    @Override
    protected void getDetail() {
        // The URL comes from the guid extra. The tour section is used only when the initiator is
        // the tour section, and the sessions section otherwise. Results return to onDataReady.
        serviceUrl = confMan.getToursDetailUrl(getGuid());
        String section = AppSections.TOUR_DETAIL;
        if (!AppSections.TOUR.equals(initiator)) {
           section = AppSections.SESSIONS_DETAIL;
        }
        DataAccess.newInstance()
                .getData(serviceUrl,
                         section,
                         this);
    }

    @Override
    protected void setUpActionPanel() {
        // Share is added only when sharing is enabled, and favorite and like are always added.
        // Comment is added when comments are enabled or the app id is anything but one fixed
        // value, so that one app gets it only with the feature on.
        ArrayList<ActionButton> actions = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            actions.add(actionShare);
        }
        actions.add(actionFavorite);
        actions.add(actionLike);

        if (confMan.isCommentFeatureEnabled() || !App.get().getString(R.string.app_id).equals("122644")) {
            actions.add(actionComment);
        }

        actionPanel.setUpActionButtons(actions.toArray(new ActionButton[0]));
    }

    @Override
    public String getGuid() {
        // getDetail and the comments fragment arguments both depend on this guid extra.
        return extras.getString("guid");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final AlertDialog dialog;

        ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
        switch (id) {
            // Yes creates the calendar event; no thanks dismisses the dialog and then runs the
            // share action.
            case DIALOG_CALENDAR:
                dialog = new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                makeCalendarEvent();
                                dismissDialog(DIALOG_CALENDAR);
                            }
                        })
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissDialog(DIALOG_CALENDAR);
                                shareClickListener.execute();
                            }
                        })
                        .setMessage(getString(R.string.add_to_calendar_dialog_message))
                        .create();
                return dialog;

            // The two options keep a fixed order, index 0 take photo and index 1 choose photo, and
            // OnSelectOptionClickListener relies on it.
            case DIALOG_CHOOSE_PHOTO_SOURCE:
                DialogOptionsListAdapter ad = new DialogOptionsListAdapter(this);

                options.add(ad.new OptionItem(null, getString(R.string.take_photo), null));
                options.add(ad.new OptionItem(null, getString(R.string.choose_photo), null));

                ad.setItems(options);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.select_image_source)
                        .setSingleChoiceItems(ad, -1, new OnSelectOptionClickListener())
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                return dialog;

            default:
                return null;
        }
    }

    /**
     * Position 0 starts the camera when the device has one, or shows a not-supported toast when it
     * doesn't; any other position opens the gallery. The dialog is dismissed in every case.
     */
    private class OnSelectOptionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == 0) {
                // take a new photo
                if (Utils.isCameraAvailable()) {
                    startCameraIntent();
                } else {
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }
            } else {
                // pick a photo
                startGalleryIntent();
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Logs the buy-tickets event before opening the link through LaunchActionHelper.
     */
    private void buy(String url) {
        GATrackingHelper.trackBuyEvent(GAAction.BUY_TICKETS);
        new LaunchActionHelper(this, url, AppSections.TOUR_DETAIL).run();
    }


    /**
     * Fragments go into the adapter first and tab views are set at matching positions afterwards.
     * The two conditional blocks must keep the same order and conditions, or a caption lands on
     * the wrong tab or getTabAt returns null.
     */
    private void setupViewPager(ViewPager viewPager, String webContent, String mapUrl) {

        // One app id hides the going, photos and comments tabs; another hides only photos.
        boolean hidesSocialTabs = "122644".equals(App.get().getString(R.string.app_id));
        boolean hidesPhotosTab = "122599".equals(App.get().getString(R.string.app_id));

        viewPager.removeAllViews();
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The info tab is added when there is either body HTML or a map URL.
        if (!TextUtils.isEmpty(webContent) || !TextUtils.isEmpty(mapUrl)) {
                adapter.addFragment(WebBasedFragment.newInstance(webContent, false, null, null, mapUrl), getString(R.string.info));
                isCommentsFragmentSingle = false;
        }

        String id = row.getValue(EventDetailModel.ID);
        String going = row.getValue(EventDetailModel.GOING);

        String isPast = row.getValue(EventDetailModel.PAST);

        // pastFlag is 1 unless PAST is exactly "1": empty, null or "0" give 1, and "1" gives 0.
        int pastFlag = (Utils.isEmpty(isPast) || !isPast.equals("1"))
                    ? 1
                    : 0
            ;

        // Defaults to -1 when the launching intent gave no position.
        int position = extras.getInt("position", -1);

        infoTabCaption = getString(R.string.info).toUpperCase();
        photosTabCaption = getString(R.string.photos).toUpperCase();
        commentsTabCaption = getString(R.string.comments).toUpperCase();

        if (hidesSocialTabs) {
            //no fragments
        } else {
            if (confMan.isSocialEnabled()) {
                adapter.addFragment(EventGoingFragment.newInstance(id, going, pastFlag, position, row), getString(R.string.going));

                if (!hidesPhotosTab) {
                    adapter.addFragment(EventPhotosFragment.newInstance(itemId), getString(R.string.photos));
                    isCommentsFragmentSingle = false;
                }
            }

            // The activity's own extras bundle becomes the fragment arguments after the comment
            // type, guid and controller are put into it, so extras keep those keys too.
            if (confMan.isCommentFeatureEnabled()) {
                CommentsListFragment commentsFragment = new CommentsListFragment();
                extras.putSerializable("comment_type", getCommentType());
                extras.putSerializable("itemId", getGuid());
                extras.putSerializable("controller", getController());
                commentsFragment.setArguments(extras);
                adapter.addFragment(commentsFragment, commentsTabCaption);
            }
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        // For example, with web content, social on, photos shown and comments on, the tabs are
        // info 0, going 1, photos 2 and comments 3, so goingTabIndex becomes 1.
        int tabPosition = 0;
        if (!TextUtils.isEmpty(webContent) || !TextUtils.isEmpty(mapUrl)) {
            setTabView(infoTabCaption, tabPosition);
            tabPosition++;
        }

        // social tabs unless the app hides them
        if (hidesSocialTabs) {

        } else {
            if (confMan.isSocialEnabled()) {
                setTabView(getString(R.string.going).toUpperCase(), tabPosition);
                goingTabIndex = tabPosition;
                tabPosition++;

                if (!hidesPhotosTab) {
                    setTabView(photosTabCaption, tabPosition);
                    tabPosition++;
                }
            }

            if (confMan.isCommentFeatureEnabled()) {
                setTabView(commentsTabCaption, tabPosition);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab's text decides which analytics screen is logged.
                String caption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(caption);

                // Fragments implementing CatchMediaPlayer are told to catch up, with true passed
                // only for the comments list.
                if (adapter.getItem(position) instanceof CatchMediaPlayer) {
                    ((CatchMediaPlayer) adapter.getItem(position))
                            .catchUpMediaPlayer(
                                    adapter.getItem(position) instanceof CommentsListFragment
                            );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setPadding(0, 0, 0, 0);
        tabLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));

        // With zero or one tab the tab strip is hidden.
        if (tabLayout.getTabCount() <= 1) {
            hideTabLayout();
        }

        // INIT FEATURES BUTTON
        setupBuyButton(row.getValue(EventDetailModel.LINK), R.string.buy_tickets, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(row.getValue(EventDetailModel.LINK));
            }
        });

        // Fallback title is the city, then the state and the venue each after ", " when present,
        // as in "Springfield, IL, Hall"; a non-empty ADDRESS replaces it.
        String city = row.getValue(EventDetailModel.CITY);
        String state = row.getValue(EventDetailModel.STATE);
        String venue = row.getValue(EventDetailModel.VENUE);
        String address = row.getValue(EventDetailModel.ADDRESS);
        StringBuffer buf = new StringBuffer(city);
        if (!Utils.isEmpty(state)) {
            buf.append(", ").append(state);
        }
        if (!Utils.isEmpty(venue)) {
            buf.append(", ").append(venue);
        }

        final String lon = row.getValue(EventDetailModel.LON);
        final String lat = row.getValue(EventDetailModel.LAT);
        address = (TextUtils.isEmpty(address)) ? buf.toString() : address;
        titleTV.setText(address);
        setToolbarValue(address);
        titleTV.setMaxLines(2);

        // Shares the title text, the body stripped of HTML, the detail image URL and the event
        // link; imageUrl was already set by showsReady.
        shareClickListener.setShareValues(address,
                Strings.convertToNonHtml(row.getValue(EventDetailModel.BODY)),
                imageUrl,
                row.getValue(EventDetailModel.LINK));

        locationIcon = (TextView) findViewById(R.id.event_location_icon);
        locationIcon.setText(R.string.ic_map);
        locationIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        locationIcon.setTypeface(FontIcon.iconTypeface);

        // Kept final so the click listener uses the title as the map query.
        final String mapCaption = address;
        View.OnClickListener mapClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMap(mapCaption, lat, lon);
            }
        };
        // A tap anywhere on the frame opens the map.
        frameLayout.setOnClickListener(mapClickListener);
    }

    @Override
    protected void onResumeFragments() {
        // After 500 ms, unless only the comments tab exists, the media player's bottom margin is
        // set to Utils.pix(0); this happens only when the view exists and has margin params.
        super.onResumeFragments();

        handler.postDelayed(() -> {
                  if (isCommentsFragmentSingle) return;

                  MediaPlayerLayout playerView = (MediaPlayerLayout) findViewById(R.id.media_player);
                  if (playerView == null) return;

                    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams =
                                (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.setMargins(0, 0, 0, Utils.pix(0));

                        playerView.requestLayout();
                    }
        }, 500);
    }

    /**
     * Builds a caption-only tab view, and only position 0 starts selected. getTabAt returns null
     * for a position past the tab count.
     */
    private void setTabView(String title, int position) {
        View tabView = ViewBuilder.setUpTabView(title, null, context);
        if (position == 0) {
            tabView.setSelected(true);
        }
        tabLayout.getTabAt(position).setCustomView(tabView);
    }

    /**
     * Compares against the uppercase captions; a caption matching none of them is logged as the
     * going tab.
     */
    private void trackTabByCaption(String caption) {
        if (infoTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_INFO_TAB);
        } else if (commentsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_COMMENTS_TAB);
        } else if (photosTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_PHOTOS_TAB);
        } else {
            GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_GOING_TAB);
        }
    }

    /**
     * Refuses only when lat and lon are both the string "0" and the address is empty; "0.0" does
     * not match because strings are compared. It tries a geo URI first, such as
     * geo:30.2,-97.7?q=Hall, and opens a web maps URL when no app resolves it.
     */
    private void viewMap(String address, String lat, String lon) {

        BigDecimal bg = new BigDecimal(0);
        if (lat.equals(bg.toString())
                && lon.equals(bg.toString())
                && Utils.isEmpty(address)) {
            MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
            return;
        }

        String url = Strings.build("http://maps.google.com/maps?q=", address, "@", lat, ",", lon);
        String navStr = Strings.build("geo:", lat, ",", lon, "?q=", address);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(navStr));

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new LaunchActionHelper(this, url, AppSections.TOUR_DETAIL).run();
        }
    }

    /**
     * The title is city and state, and the location is venue and address, each joined by a space;
     * start and end are the raw timestamp strings.
     */
    private void makeCalendarEvent() {
        String title = Strings.build(row.getValue(EventDetailModel.CITY), " ", row.getValue(EventDetailModel.STATE));
        String desc = row.getValue(EventDetailModel.BODY);
        String location = Strings.build(row.getValue(EventDetailModel.VENUE), " ", row.getValue(EventDetailModel.ADDRESS));
        String start = row.getValue(EventDetailModel.TIMESTAMP);
        String end = row.getValue(EventDetailModel.END);

      startActivity(ShareActionHelper.createCalendarIntent(title, desc, location, start, end));
    }

    /**
     * Capture runs only when all three permissions are granted. A denial is filtered out without
     * notice, and errors from the request are logged.
     */
    @SuppressLint("CheckResult")
    private void startCameraIntent() {
        try {
            rxPermissions.request(Manifest.permission.CAMERA,
                                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                  Manifest.permission.READ_EXTERNAL_STORAGE)
                    .filter(granted -> granted)
                    .subscribe(granted -> {
                               Intent intent = new Intent(
                                                      MediaStore.ACTION_IMAGE_CAPTURE);
                               intent.putExtra("return-data", true);

                               // Save the image in gallery to the phone.
                               capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                               // An empty MediaStore row is inserted first so the camera writes
                               // into it; its URI is kept for request 121 in onActivityResult.
                               intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);

                               startActivityForResult(intent, 121);

                           },
                    throwable -> L.e(TAG, throwable.getMessage()));
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "", e);
        }
    }

    /**
     * Accepts any image type, and the result returns as request 122.
     */
    private void startGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 122);
    }

    /**
     * Sends the image URI and the event id to the preview upload screen; a successful result
     * returns as request 123.
     */
    private void postPhoto(String uri) {
        Intent intent = new Intent(this, EventPhotoPreviewUploadActivity.class);
        intent.putExtra("imageUri", uri);
        intent.putExtra("id", itemId);
        startActivityForResult(intent, 123);
    }

    /**
     * Finds the photos tab by its R.string.photos title, the same title used when adding it, and
     * reloads its items.
     */
    private Runnable photoPosted = new Runnable() {
        @Override
        public void run() {
            ((EventPhotosFragment)((TabPagerAdapter)viewPager.getAdapter()).getFragmentByTitle(getString(R.string.photos))).getItems(true);
        }
    };


    /**
     * Same "show" value as getShareType, and put into the comments fragment's arguments.
     */
    @Override
    public String getCommentType() {
        return "show";
    }

    @Override
    public String getController() {
        // Put into the comments fragment's arguments by setupViewPager.
        return "SessionsDetailViewController";
    }

    @Override
    protected String getShareType() {
        return "show";
    }
}
