/*
 * Shows one venue and lets the user check in to it. The venue's keys and values come from the
 * extras and are wrapped in a DataRow in onCreate, which fills the check-in form. A tap on the
 * button sends the check-in from a background thread and parses the reply into a CheckinModel. The
 * result is handed to the inherited handler as one of two runnables. The checkedIn runnable either
 * shows an error and re-enables the form, or swaps the form for the checked-in view and sets
 * RESULT_OK. The error runnable handles a reply that cannot be parsed.
 */
package com.zalralor.devpackage.locations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenuesDetailActivity extends BaseActivity {

    public final static String TAG = VenuesDetailActivity.class.getName();

    /**
     * Used when the extras carry no "type"; it decides which request parameters are sent and is
     * passed to getCheckinUrl.
     */
    private String serviceType = "foursquare";
    /**
     * Parallel lists of field keys and values from the extras; they stay null unless processExtras
     * found a non-empty "type".
     */
    private List<String> keys, vals;
    private DataRow item;

    /**
     * venueId goes into the check-in URL; lat and lon are sent only for the "facebook" service
     * type.
     */
    private String venueId, lat, lon;

    // views
    private View checkInContainer;
    private Button checkInButton;
    private EditText shoutOutEdit;

    // RUNNABLES
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
            setSupportProgressBarIndeterminateVisibility(false);
            // button enabled is true here only for check in failure.
            checkInButton.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_detail);
        GATrackingHelper.trackScreen(GAScreen.CHECK_IN);

        int contentBg = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
        findViewById(R.id.window_container).setBackgroundColor(contentBg);

        // title is an inherited field; if it is empty, the toolbar falls back to the generic
        // check-in label.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.check_in);
        }
        configToolBar(title);
        ViewBuilder.setElevation(toolbar);
        
        // The spinner only turns on while a check-in request is running, so it starts hidden.
        setSupportProgressBarIndeterminateVisibility(false);
        
        // Depends on processExtras having set keys and vals; the id and coordinates read here are
        // used later by the background request.
        item = new DataRow(keys, vals);
        venueId = item.getValue(R.string.K_ID);
        lat = item.getValue(R.string.K_GEOLAT);
        lon = item.getValue(R.string.K_GEOLONG);
        initCheckInState();
    }

    @Override
    protected void onDestroy() {
        // The background thread can still post these runnables after the activity is gone, so both
        // are switched off before the base teardown.
        checkedIn.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }


    /************************ BUILD VIEWS *****************************/

    private void initCheckInState() {
        // Builds the initial form state: a styled button wired to checkIn, the shout field with
        // its hint text, the venue name and its avatar.
        checkInContainer = findViewById(R.id.checkin_container);

        checkInButton = (Button) checkInContainer.findViewById(R.id.checkin_button);
        ViewBuilder.buttonStyle(checkInButton, false);
        checkInButton.setText(getString(R.string.check_in));
        checkInButton.setOnClickListener(checkIn);

        shoutOutEdit = (EditText) checkInContainer.findViewById(R.id.shout_edit);
        ViewBuilder.editText(shoutOutEdit, getString(R.string.add_shout));

        TextView title = (TextView) checkInContainer.findViewById(R.id.title);
        ViewBuilder.titleText(title, item.getValue(R.string.K_NAME));

        // The placeholder colour is used as the text colour of the fallback font icon, not as a
        // background.
        int placeHolderBg = ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
        int disabledButtonColor = ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR);
        findViewById(R.id.avatar_wrapper).setBackgroundColor(disabledButtonColor);

        initAvatar(R.id.avatar, R.id.default_avatar, placeHolderBg, item.getValue(R.string.K_IMAGE));
    }

    /**
     * Called only after a successful check-in; it hides the form container and shows the
     * checked-in container with the venue's name and avatar.
     */
    private void initCheckedInState() {
        GATrackingHelper.trackScreen(GAScreen.CHECK_IN_RESULT);

        configToolBar(getString(R.string.checked_in));

        View checkedInContainer = findViewById(R.id.checked_in_container);
        checkedInContainer.setVisibility(View.VISIBLE);

        checkInContainer.setVisibility(View.GONE);

        TextView title = (TextView) checkedInContainer.findViewById(R.id.checked_in_title);
        String locationName = item.getValue(R.string.K_NAME);
        ViewBuilder.titleText(title, locationName);

        TextView subTitle = (TextView) checkedInContainer.findViewById(R.id.checked_in_sub_title);
        // The checked_in_at string must hold a format slot for the location name, for example
        // "Checked in at %s".
        String checkInMessage = String.format(getString(R.string.checked_in_at), locationName);
        ViewBuilder.subtitleText(subTitle, checkInMessage);

        int placeHolderBg = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        int checkedInButtonColor = ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR);
        findViewById(R.id.checked_in_avatar_wrapper).setBackgroundColor(checkedInButtonColor);

        initAvatar(R.id.checked_in_avatar, R.id.checked_in_default_avatar, placeHolderBg, item.getValue(R.string.K_IMAGE));
    }

    /**
     * Shows either the loaded image or the fallback font icon. It uses INVISIBLE rather than GONE
     * so the avatar area keeps its size. An empty or null URL shows the icon and skips Glide.
     */
    private void initAvatar(int avatar, int defaultAvatar, int defaultBg, String imageUrl) {
        ImageView icon = (ImageView) findViewById(avatar);
        FontIcon defaultAvatarIcon = (FontIcon) findViewById(defaultAvatar);
        defaultAvatarIcon.setTextColor(defaultBg);

        boolean hasAvatar = !TextUtils.isEmpty(imageUrl);

        icon.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        defaultAvatarIcon.setVisibility(hasAvatar ? View.INVISIBLE : View.VISIBLE);

        if (hasAvatar) {
            Glide.with(this)
                    .load(imageUrl)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(icon);
        }
    }

    /*********************** END BUILD VIEWS **************************/


    /* (non-Javadoc)
     * @see com.zalralor.framework.BaseActivity#processExtras()
     */
    @Override
    protected void processExtras() {
        super.processExtras();
        // All three values are replaced together, and only when "type" is non-empty; otherwise the
        // foursquare default stays and keys and vals stay null.
        if (null != extras && !Utils.isEmpty(extras.getString("type"))) {
            serviceType = extras.getString("type");
            keys = extras.getStringArrayList("keys");
            vals = extras.getStringArrayList("values");
        }
    }

    /************************ EVENTS ************************/

    private View.OnClickListener checkIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled before the request starts, which blocks a second tap from
            // starting a parallel check-in until a failure path enables it again.
            ViewBuilder.hideSoftKeyboard(shoutOutEdit);
            setSupportProgressBarIndeterminateVisibility(true);
            // false indicates disabling a clickable button.
            checkInButton.setEnabled(false);

            Runnable task = (new Runnable() {
                public void run() {
                    String checkinURL = confMan.getCheckinUrl(serviceType, venueId);
                    HttpClient httpClient = HttpClient.get();
                    ArrayList<NameValuePair> dataMap = new ArrayList<NameValuePair>();

                    // Each service type gets its own parameters. A type other than these two sends
                    // only the shout.
                    if ("facebook".equals(serviceType)) {
                        dataMap.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
                        dataMap.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
                        dataMap.add(new BasicNameValuePair("lat", lat));
                        dataMap.add(new BasicNameValuePair("lon", lon));
                    } else if ("foursquare".equals(serviceType)) {
                        dataMap.add(new BasicNameValuePair("username", ""));
                        dataMap.add(new BasicNameValuePair("token", prefMan.getString("token")));
                    }
                    String shout = shoutOutEdit.getText().toString().trim();
                    // If the trimmed text equals the hint string, it is treated as no shout and an
                    // empty value is sent.
                    String shoutStr = getString(R.string.add_shout).equals(shout) ? "" : shout;
                    dataMap.add(new BasicNameValuePair("shout", shoutStr));

                    // Runs on the worker thread. The reply bytes go straight to CheckinModel, so
                    // any problem with the reply ends up in the catch below.
                    byte[] bytes = httpClient.postRequestGetBytes(checkinURL, dataMap);

                    try {
                        CheckinModel model = new CheckinModel(bytes);
                        onDataReady(model);
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        onDataError(e);
                    }
                }
            });

            // The thread name combines TAG, "->" and "checkIn()", so the worker can be identified
            // in thread dumps.
            Thread thread = ThreadFactory.newThread(task, Strings.build(TAG, "->", "checkIn()"));
            thread.start();
        }
    };

    /**
     * Decides the outcome on the handler's thread. A null model and a model with a non-empty error
     * both show a toast and re-enable the button. Otherwise it reports success, sets RESULT_OK and
     * switches to the checked-in view. The button then stays disabled, since its container is
     * hidden.
     */
    private DataReadyRunnable checkedIn = new DataReadyRunnable() {
        @Override
        public void execute() {
            CheckinModel checkedInModel = (CheckinModel) data;
            if (null == checkedInModel) {
                MoroToast.makeText(R.string.error_checking_in, Toast.LENGTH_SHORT);
                setSupportProgressBarIndeterminateVisibility(false);
                checkInButton.setEnabled(true);
            } else if (!Utils.isEmpty(checkedInModel.getError())) {
                MoroToast.makeText(checkedInModel.getError(), Toast.LENGTH_SHORT);
                setSupportProgressBarIndeterminateVisibility(false);
                checkInButton.setEnabled(true);
            } else {
                MoroToast.makeText(R.string.checked_in_successfully, Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                initCheckedInState();
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    };

    @Override
    public void onDataError(Exception e) {
        L.e(TAG, "Checkin service returned invalid data", e);
        //set up a handling runnable
        handler.post(error);

    }

    @Override
    public void onDataReady(Object response) {

        // The data is set before the runnable is posted, so execute reads this response.
        checkedIn.setData(response);
        handler.post(checkedIn);
    }


}
