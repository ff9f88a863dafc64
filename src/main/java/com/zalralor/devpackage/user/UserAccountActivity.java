/*
 * Shows the device owner's own profile as a list of rows, or a sign-in screen with social login
 * buttons when no user is logged in. getUserProfile asks DataAccess for the user-account data with
 * this activity as receiver, or posts dataReady straight away when logged out; the runnable from
 * getDataReady then rebuilds listItems through populateContent or populateLoginScreen, hands them
 * to listAdapter and clears the busy state. Each row is a HashMap keyed by "header", "label",
 * "value", "action" or "view". Login and logout results come back through the Twitter and Facebook
 * callbacks, which refresh the profile or restart the activity. A status update goes from a dialog
 * to a background POST, and statusPosted is then posted to handler to refetch fresh data.
 */
package com.zalralor.devpackage.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class UserAccountActivity extends AbstractUserActivity
                                 implements TwitterHelper.TwitterLoginInterface,
                                            TwitterHelper.TwitterLogoutInterface {
    /**
     * Used as the prefix of the background thread name in postStatus.
     */
    public static final String TAG = UserAccountActivity.class.getName();
    /**
     * Dialog id shared by showDialog, onCreateDialog and dismissDialog for the status editor.
     */
    private static final int DIALOG_UPDATE_STATUS = 0;
    private OnFriendsInviteClickListener inviteClickListener;
    /**
     * Set when onCreateDialog builds the status dialog; the positive button reads it.
     */
    private EditText statusEdit;
    /**
     * Trimmed status text written on the UI thread just before postStatus starts its thread, which
     * then reads it.
     */
    private String statusText;
    private TextView loginInfo;
    /**
     * Stays null until populateAccounts builds the agreement layout, and is replaced on each
     * rebuild; isAgreementAccepted treats null as accepted.
     */
    private CheckBox cbAgreement;
    private ProgressDialog progressDialog;
    /**
     * Dismisses the shared progress dialog; handed to the Facebook and Foursquare logout helpers
     * as their completion callback, and disabled in onDestroy.
     */
    private volatile StateCheckRunnable hideProgress = new StateCheckRunnable() {
        @Override
        public void execute() {
            progressDialog.dismiss();
        }
    };
    /**
     * Posted to handler after the status POST returns: clears the busy state, marks the screen
     * uninitialized and forces a fresh fetch so the new status shows.
     */
    private StateCheckRunnable statusPosted = new StateCheckRunnable() {
        @Override
        public void execute() {
            operationRunning(false);
            initialized = false;
            getUserProfile(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GATrackingHelper.trackScreen(GAScreen.MY_PROFILE);
        // This screen always shows the device's own account, so the user id is the device id.
        userId = deviceId;

        // Keeps a title already set by the parent and falls back to the profile string only when
        // it is empty.
        title = Utils.isEmpty(title) ? getString(R.string.my_profile) : title;
        configToolBar();

        inviteClickListener = new OnFriendsInviteClickListener(this);
        // The progress dialog cannot be cancelled by back or an outside touch, so it stays up
        // until a logout callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The header is added before setAdapter, an order older ListView versions require for
        // header views.
        userAccountList.addHeaderView(headerView);
        listAdapter.setHasHeader(true);

        // The header stays hidden until dataReady confirms a logged-in user with data.
        showHeaderView(false);
        userAccountList.setAdapter(listAdapter);

        setupSettingsButton(R.string.settings);
        // onResume also calls getUserProfile(false), so the first launch requests the profile
        // twice; the second uses getData, not getFreshData.
        getUserProfile(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getUserProfile(false);
    }

    @Override
    void getUserProfile(boolean fresh) {
        // serviceUrl is reset on every call, since the parent may read it when the data arrives.
        serviceUrl = confMan.getUserAccountUrl();
        // When logged out no request is made; posting dataReady directly makes it take its
        // logged-out branch and build the login screen.
        if (Utils.isLoggedIn()) {

            operationRunning(true);
            // fresh is true after actions that change the profile (status post, login, list
            // results), so the data is fetched anew.
            if (fresh) {
                DataAccess.newInstance().getFreshData(serviceUrl, AppSections.USER_ACCOUNT, this);
            } else {
                DataAccess.newInstance().getData(serviceUrl, AppSections.USER_ACCOUNT, this);
            }
        } else {
            handler.post(dataReady);
        }
    }

    @Override
    void populateHeader() {
        super.populateHeader();
    }


    @Override
    void populateContent() {
        // Cleared first because dataReady can run many times (every resume and refresh) and rows
        // would otherwise pile up.
        listItems.clear();
        populateHeader();

        // Rows are added in display order: max-points warning, then engagement/comments, then
        // messages; super.populateContent runs last.
        populateMaxPoints();
        populateStatus();
        populateComments();
        populateMessages();

        // The listener is set on every repopulate; tapping the status opens the managed update
        // dialog.
        statusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackUpdateStatus();
                showDialog(DIALOG_UPDATE_STATUS);
            }
        });

        super.populateContent();
    }

    /**
     * Adds a warning row only when a positive daily limit is configured and today's points have
     * reached it. Example: max 50 and today 50 or 60 gives the row; max 0 never does, whatever
     * today's points are.
     */
    void populateMaxPoints() {
        int maxCommentPoints = confMan.getInt(R.string.K_MAX_COMMENT_POINTS);
        int todaysPoints     = item.getInt(R.string.K_TODAYS_POINTS);
        if (maxCommentPoints>0 && todaysPoints >= maxCommentPoints) {
            TextView tVMaxPoints = new TextView(this);
            tVMaxPoints.setTextSize(12);
            tVMaxPoints.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            tVMaxPoints.setGravity(Gravity.CENTER);

            int padding7 = Utils.pix(7);
            tVMaxPoints.setPadding(padding7, padding7, padding7, padding7);

            String messageString = getString(R.string.max_points_desc);
            // The limit is formatted into the string resource, and the result is rendered as HTML
            // so markup in the resource shows styled.
            tVMaxPoints.setText(Html.fromHtml(String.format(messageString, maxCommentPoints)));
            tVMaxPoints.setMinimumHeight(Utils.pix(35));

            HashMap<String, Object> maxPointsWarning = new HashMap<String, Object>();
            maxPointsWarning.put("view", tVMaxPoints);
            listItems.add(maxPointsWarning);
        }
    }

    /**
     * The parameter title is a string resource id and shadows the activity's title field.
     */
    public void setupSettingsButton(int title) {
        addTextButtonToToolBar(title).setOnClickListener(new OnSettingsClickListener());
    }

    /**
     * Opens user settings; the action runs through MoroActionListener's execute.
     */
    private class OnSettingsClickListener extends MoroActionListener {

        public OnSettingsClickListener() {
            super(UserAccountActivity.this);
        }


        @Override
        public void execute() {
            Intent intent = new Intent(UserAccountActivity.this.context, UserSettingsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a settings activity already in the back stack
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            UserAccountActivity.this.startActivity(intent);
        }
    }


    @Override
    void populateStatus() {
        // An empty or missing status leaves statusTV with whatever text it already had.
        if (!Utils.isEmpty(item.getValue(R.string.K_STATUS))) statusTV.setText(item.getValue(R.string.K_STATUS));
    }


    /**
     * Adds the messages row, whose value is received plus sent messages and whose action opens the
     * messages list for this device.
     */
    private void populateMessages() {
        HashMap<String, Object> messagesAction = new HashMap<>();
        messagesAction.put("action", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MessagesListActivity.class);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("title", getString(R.string.messages));
                startActivity(intent);
            }
        });
        messagesAction.put("label", getString(R.string.messages));

        String inCount = item.getValue(R.string.K_TOTAL_MESSAGES);
        // A missing count counts as zero, so "3" received and an empty sent count show "3".
        if (Utils.isEmpty(inCount)) inCount = "0";
        String outCount = item.getValue(R.string.K_TOTAL_SENT);
        if (Utils.isEmpty(outCount)) outCount = "0";
        // Both counts must parse as integers; Integer.parseInt throws NumberFormatException
        // otherwise. Example: "3" and "4" give "7".
        String totalCount = Integer.toString(Integer.parseInt(inCount) + Integer.parseInt(outCount));
        messagesAction.put("value", totalCount);

        listItems.add(messagesAction);
    }

    /**
     * Adds the engagement header every time; the comments row under it appears only when the
     * comment feature is enabled in config.
     */
    private void populateComments() {
        Runnable commentsAction = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(App.get(), CommentsActivity.class);
                intent.putExtra("profileComments", true);
                intent.putExtra("title", getString(R.string.my_comments));
                startActivity(intent);
            }
        };
        HashMap<String, Object> engagementTitle = new HashMap<>();
                            engagementTitle.put("header", getString(R.string.engagement_title));
        listItems.add(engagementTitle);

        if(confMan.isCommentFeatureEnabled()) {
            HashMap<String, Object> myComments = new HashMap<>();
                                myComments.put("label", getString(R.string.my_comments));
                                // The value is passed as read from item, with no empty-to-zero
                                // defaulting as for messages.
                                myComments.put("value", item.getValue(R.string.K_TOTAL_COMMENTS));
                                myComments.put("action", commentsAction);

            listItems.add(myComments);
        }
    }

    @Override
    void populateFriends() {
        HashMap<String, Object> socialTitle = new HashMap<>();
                            socialTitle.put("header", getString(R.string.social));

        listItems.add(socialTitle);

        HashMap<String, Object> inviteMap = new HashMap<>();
                            inviteMap.put("action", new Runnable() {

                                @Override
                                public void run() {
                                    GATrackingHelper.trackScreen(GAScreen.INVITE_FRIENDS);
                                    // Invitation goes through the shared listener; a chosen
                                    // account type comes back as request 210 in onActivityResult.
                                    inviteClickListener.execute();
                                }
                            });
                            inviteMap.put("label", getString(R.string.invite_friends));

        listItems.add(inviteMap);

        String followingTotal = item.getValue(R.string.K_FOLLOWING);

        HashMap<String, Object> followingMap = new HashMap<>();
                            followingMap.put("label", getString(R.string.friends_following));
                            followingMap.put("value", followingTotal);

        // A count row becomes tappable only when its count is non-empty and not "0", so zero rows
        // show the number but do nothing.
        if (!Utils.isEmpty(followingTotal) && !"0".equals(followingTotal)) {
                followingMap.put("action", new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FriendsListActivity.class);
                               intent.putExtra("url", confMan.getFriendsFollowingListUrl(deviceId));
                               intent.putExtra("title", getString(R.string.friends_following));

                        // Only the following list is started for a result: request 215 returning
                        // result 132 triggers a fresh profile fetch.
                        startActivityForResult(intent, 215);
                        GATrackingHelper.trackScreen(GAScreen.FOLLOWING);
                    }
                });
        }

        listItems.add(followingMap);

        String followersTotal = item.getValue(R.string.K_FOLLOWERS);

        HashMap<String, Object> followersMap = new HashMap<>();
                            followersMap.put("label", getString(R.string.friends_followers));
                            followersMap.put("value", followersTotal);
        if (!Utils.isEmpty(followersTotal) && !"0".equals(followersTotal)) {
            followersMap.put("action", new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(context, FriendsListActivity.class);
                           intent.putExtra("url", confMan.getFriendsFollowersListUrl(deviceId));
                           // Followers and blocked lists open read-only with plain startActivity,
                           // so on return only onResume's cached fetch runs.
                           intent.putExtra("edit", "false");
                           intent.putExtra("title", getString(R.string.friends_followers));
                    startActivity(intent);
                    GATrackingHelper.trackScreen(GAScreen.FOLLOWERS);
                }
            });
        }

        listItems.add(followersMap);

        String blockedTotal = item.getValue(R.string.K_BLOCKED);

        HashMap<String, Object> blockedMap = new HashMap<>();
                            blockedMap.put("label", getString(R.string.friends_blocked));
                            blockedMap.put("value", blockedTotal);
        if (!Utils.isEmpty(blockedTotal) && !"0".equals(blockedTotal)) {
            blockedMap.put("action", new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(context, FriendsListActivity.class);
                           intent.putExtra("url", confMan.getFriendsBlockedListUrl(deviceId));
                           intent.putExtra("edit", "false");
                           intent.putExtra("title", getString(R.string.friends_blocked));
                    startActivity(intent);
                    GATrackingHelper.trackScreen(GAScreen.BLOCKED);
                }
            });
        }

        listItems.add(blockedMap);
    }

    /**
     * Builds the logged-out screen; populateAccounts(true) adds the Facebook/Twitter rows and the
     * agreement row first, so the info and age rows follow them in the list.
     */
    private void populateLoginScreen() {
        listItems.clear();

        loginInfo = new TextView(this);
        loginInfo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ViewBuilder.infoText(loginInfo, getString(R.string.sign_into_account_info), true);

        TextView ageWarning = new TextView(this);
        ageWarning.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ViewBuilder.infoText(ageWarning, getString(R.string.age_warning), true);

        populateAccounts(true);

        int padding10 = Utils.pix(10);

        // Only loginInfo gets top padding, so the two text rows read as one block.
        loginInfo.setPadding(padding10, padding10, padding10, 0);
        ageWarning.setPadding(padding10, 0, padding10, 0);

        HashMap<String, Object> loginInfoMap = new HashMap<>();
        loginInfoMap.put("view", loginInfo);

        HashMap<String, Object> ageWarningMap = new HashMap<>();
        ageWarningMap.put("view", ageWarning);

        listItems.add(loginInfoMap);
        listItems.add(ageWarningMap);

    }


    /**
     * accountsOnly true (the login screen) leaves out the section header and the Foursquare row;
     * false adds both when they apply.
     */
    @Override
    void populateAccounts(boolean accountsOnly) {
        if (!accountsOnly) {
            String accountsTitle = getString(R.string.accounts);

            HashMap<String, Object> accountsMap = new HashMap<>();
            accountsMap.put("header", accountsTitle);

            listItems.add(accountsMap);
        }

        String facebookCapitalized = Strings.capitalize("facebook");
        String twitterCapitalized  = Strings.capitalize("twitter");

        // A service is offered only when its capitalized name is in the configured share services;
        // login state comes from preferences.
        boolean facebookIsShared = confMan.getShareServices().contains(facebookCapitalized);
        boolean facebookIsLogged = prefMan.getBoolean("isLoggedInFacebook");

        boolean twitterIsShared = confMan.getShareServices().contains(twitterCapitalized);
        boolean twitterIsLogged = prefMan.getBoolean("isLoggedInTwitter");

        if (facebookIsShared) {

            Runnable facebookRunnable;
            String labelText;
            HashMap<String, Object> facebookBtnAction = new HashMap<>();
            if (facebookIsLogged) {
                // Logout shows the blocking progress dialog; hideProgress is the helper's callback
                // that dismisses it.
                facebookRunnable = () -> {
                    progressDialog.show();
                    SocialFeaturesHelper.logoutFacebook(UserAccountActivity.this, hideProgress);
                };

                labelText = getString(R.string.facebook_logout);
            } else {
                facebookRunnable = () -> {
                    // When the agreement applies, the inner test reduces to isAgreementAccepted(),
                    // since !needToShowAgreement() is false there; unchecked boxes only get a
                    // toast.
                    if (needToShowAgreement()){
                        if (!needToShowAgreement() || isAgreementAccepted()) {
                            // initialized is cleared and the screen marked busy before login;
                            // loginFailed restores both, loggedInSuccessfully refetches fresh
                            // data.
                            initialized = false;
                            operationRunning(true);

                            performFbLogin();
                        } else {
                            MoroToast.makeText(getResources().getString(R.string.privacy_policy_required), Toast.LENGTH_SHORT);
                        }
                    } else {
                        initialized = false;
                        operationRunning(true);

                        performFbLogin();
                    }

                };

                labelText = getString(R.string.facebook_login);
            }

            facebookBtnAction.put("action", facebookRunnable);
            // The inflated button gets no click listener of its own; its behaviour is only the
            // row's "action" entry.
            facebookBtnAction.put("view", getFacebookBtnLayout(labelText));
            listItems.add(facebookBtnAction);
        }

        if (twitterIsShared) {

            HashMap<String, Object> twitterBtnAction = new HashMap<>();
            Runnable twitterRunnable;
            String labelText;

            if (twitterIsLogged) {
                twitterRunnable = () -> {
                    // Twitter logout passes no callback; the progress dialog is dismissed by
                    // onTwitterLogoutSuccess or onTwitterLogoutFailure.
                    progressDialog.show();
                    TwitterHelper.logoutTwitter(UserAccountActivity.this);
                };
                labelText = getString(R.string.twitter_logout);
            } else {
                twitterRunnable = () -> {
                    if (needToShowAgreement()) {
                        if (!needToShowAgreement() || isAgreementAccepted()) {
                            initialized = false;
                            operationRunning(true);

                            TwitterHelper.loginTwitter(UserAccountActivity.this);
                        } else{
                            MoroToast.makeText(getResources().getString(R.string.privacy_policy_required), Toast.LENGTH_SHORT);
                        }
                    } else {
                        initialized = false;
                        operationRunning(true);

                        TwitterHelper.loginTwitter(UserAccountActivity.this);
                    }
                };
                labelText = getString(R.string.twitter_login);
            }

            twitterBtnAction.put("action", twitterRunnable);
            twitterBtnAction.put("view", getTwitterBtnLayout(labelText));
            listItems.add(twitterBtnAction);
        }

        // Foursquare is offered only for logout, only when already logged in, only when it is a
        // configured check-in service, and never on the login screen.
        if (!accountsOnly && prefMan.getBoolean("isLoggedInFoursquare")
                && confMan.getCheckinServices().contains(Strings.capitalize("foursquare"))) {

            HashMap<String, Object> foursquareBtnAction = new HashMap<>();

            Runnable foursquareRunnable = () -> {
                progressDialog.show();
                SocialFeaturesHelper.logoutFoursquare(UserAccountActivity.this, hideProgress);
            };

            foursquareBtnAction.put("action", foursquareRunnable);

            // Unlike the Facebook and Twitter rows, this button also calls the runnable from its
            // own click listener.
            foursquareBtnAction.put("view", getSocialBtnLayout(foursquareRunnable, getString(R.string.foursquare_logout), getResources().getColor(R.color.foursquare)));

            listItems.add(foursquareBtnAction);
        }

        // The agreement row and cbAgreement are rebuilt on each call, so the checkbox starts in
        // whatever state buildAgreementLayout gives it.
        if (needToShowAgreement()){

            View privacyAndEula = ViewBuilder.buildAgreementLayout(this, new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementHelper.openPrivacyPolicyArticle(UserAccountActivity.this, true);
                }
            }, new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementHelper.openEULA(UserAccountActivity.this);
                }
            });

            cbAgreement = ViewBuilder.getAgreementCheckBox(privacyAndEula);

            HashMap<String, Object> privacyMap = new HashMap<>();
            privacyMap.put("view", privacyAndEula);

            listItems.add(privacyMap);
        }
    }

    /**
     * True only when at least one of Facebook and Twitter is offered and no offered service is
     * logged in. Example: both offered, neither logged in gives true; Facebook offered and logged
     * in gives false; neither offered gives false.
     */
    private boolean needToShowAgreement(){
        String facebookCapitalized  = Strings.capitalize("facebook");
        String twitterCapitalized   = Strings.capitalize("twitter");

        boolean facebookIsShared    = confMan.getShareServices().contains(facebookCapitalized);
        boolean facebookIsLogged    = prefMan.getBoolean("isLoggedInFacebook");

        boolean twitterIsShared     = confMan.getShareServices().contains(twitterCapitalized);
        boolean twitterIsLogged     = prefMan.getBoolean("isLoggedInTwitter");

        return !(facebookIsShared && facebookIsLogged) && !(twitterIsShared && twitterIsLogged) && (facebookIsShared || twitterIsShared);
    }

    /**
     * Wraps a full-width styled button with minPadding margins in a FrameLayout; clicks run
     * actionFinal.
     */
    private FrameLayout getSocialBtnLayout(Runnable actionFinal, String label, int color) {
        int paddingMin = (int) getResources().getDimension(R.dimen.minPadding);

        Button socialBtn = new Button(context);

        FrameLayout socialBtnLayout = new FrameLayout(context);
        socialBtnLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                     btnParams.setMargins(paddingMin, paddingMin, paddingMin, paddingMin);

        socialBtnLayout.addView(socialBtn, btnParams);

        ViewBuilder.buttonStyle(socialBtn, false, color);

        socialBtn.setText(label);
        socialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFinal.run();
            }
        });
        return socialBtnLayout;
    }

    private View getFacebookBtnLayout(String label) {
        FrameLayout facebookBtnLayout = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the layout params come from btnParams when the view is
        // added below.
        View facebookLoginView = inflater.inflate(R.layout.view_facebook_login, null);
        TextView tvFacebookLabel = (TextView) facebookLoginView.findViewById(R.id.tv_facebook_label);
             tvFacebookLabel.setText(label);

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                     // A fixed 4dp-style margin through Utils.pix, unlike the
                                     // minPadding dimension used in getSocialBtnLayout.
                                     btnParams.setMargins(Utils.pix(4), Utils.pix(4), Utils.pix(4), Utils.pix(4));

        facebookBtnLayout.addView(facebookLoginView, btnParams);

        return facebookBtnLayout;
    }

    private View getTwitterBtnLayout(String label) {
        FrameLayout twitterBtnLayout = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(this);
        View twitterLoginView = inflater.inflate(R.layout.view_twitter_login, null);

        TextView tvTwitterLabel = (TextView) twitterLoginView.findViewById(R.id.tv_twitter_label);
                 tvTwitterLabel.setText(label);

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                     btnParams.setMargins(Utils.pix(4), Utils.pix(4), Utils.pix(4), Utils.pix(4));

        twitterBtnLayout.addView(twitterLoginView, btnParams);

        return twitterBtnLayout;
    }

    private boolean isAgreementAccepted() {
        // A null checkbox counts as accepted, so login is not blocked before the agreement view
        // exists.
        return cbAgreement == null || cbAgreement.isChecked();
    }


    private void postStatus() {
        // The busy state is set on the UI thread before the thread starts; statusPosted clears it.
        operationRunning(true);

        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                String url = confMan.getStatusPostUrl();
                final ArrayList params = new ArrayList<>();
                params.add(new BasicNameValuePair("status", statusText));
                // The network call runs off the UI thread; its response is not read, and
                // statusPosted is posted afterwards in every case where postRequest returns.
                HttpClient.get().postRequest(url, params);
                handler.post(statusPosted);
            }
        }, Strings.build(new String[]{TAG, "->", "postStatus()"})).start();
    }

    @Override
    protected void onDestroy() {
        // Turns off the three runnables that background work or helpers may still post back to
        // before the activity is torn down.
        dataReady.setEnabled(false);
        hideProgress.setEnabled(false);
        statusPosted.setEnabled(false);
        super.onDestroy();
    }

    /* TWITTER AND FACEBOOK CALLBACK METHODS */
    @Override
    public void onTwitterLoginSuccess() {
        loggedInSuccessfully();
    }


    @Override
    public void onFacebookLoginSuccess() {
        loggedInSuccessfully();
    }

    /**
     * Success refetches fresh data; that fetch's dataReady later clears the busy state and sets
     * initialized.
     */
    private void loggedInSuccessfully() {
        MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
        getUserProfile(true);
    }

    @Override
    public void onTwitterLoginFailure() {
        loginFailed();
    }

    @Override
    public void onFacebookLoginFailure() {
        loginFailed();
    }

    /**
     * Undoes what the login runnables set: clears the busy state and restores initialized to true.
     */
    private void loginFailed() {
        operationRunning(false);
        initialized = true;
        MoroToast.makeText(R.string.logging_failed, Toast.LENGTH_LONG, 215132);
    }


    @Override
    public void onTwitterLogoutSuccess() {
        progressDialog.dismiss();
        MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);

        // Restarts this activity with its own intent so the whole screen is rebuilt in the
        // logged-out state.
        startActivity(getIntent());
        finish();
    }

    @Override
    public void onTwitterLogoutFailure() {
        progressDialog.dismiss();
        MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        switch (request) {
            case 140:
                // Twitter auth result is handled entirely by the helper
                TwitterHelper.proceedTwitterOperation(request, result, data);
                return;
            // Request 210 carries the account type chosen for an invitation; without that extra
            // nothing is sent.
            case 210:
                if (data != null && data.hasExtra("accountType")) {
                    String type = data.getStringExtra("accountType");
                    inviteClickListener.invite(type);
                }
                break;
            case 215:
                // Only result code 132 from the following list triggers a fresh fetch; any other
                // result leaves the data as is.
                if (132 == result) getUserProfile(true);
                break;
            case 211:
                getUserProfile(true);
                break;
        }
        // Reached for every request except 140, which returns before the parent sees it.
        super.onActivityResult(request, result, data);
    }

    /**
     * Hiding sets INVISIBLE and shrinks both the header and its wrapper to 1 pixel high, so the
     * list header takes almost no space; showing restores wrap-content heights.
     */
    private void showHeaderView(boolean visible) {
        ViewGroup.LayoutParams headerViewLayoutParams = headerView.getLayoutParams();
        ViewGroup.LayoutParams headerWrapperLayoutParams = headerView.findViewById(R.id.header_wrapper)
                .getLayoutParams();
        if (visible) {
            headerView.setVisibility(View.VISIBLE);

            // Layout params can be null when the view has not been given any, hence the checks.
            if (headerViewLayoutParams != null) {
                headerViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (headerWrapperLayoutParams != null) {
                headerWrapperLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            headerView.setVisibility(View.INVISIBLE);

            if (headerViewLayoutParams != null) {
                headerViewLayoutParams.height = 1;
            }

            if (headerWrapperLayoutParams != null) {
                headerWrapperLayoutParams.height = 1;
            }
        }
    }

    @Override
    DataReadyRunnable getDataReady(){
        return new DataReadyRunnable() {
            @Override
            public void execute() {
                // A logged-in user with data stores its device id as "userId" and gets the full
                // profile; otherwise "userId" is removed and the login screen is built.
                if ((item != null) && Utils.isLoggedIn()) {
                    prefMan.setString("userId", item.getValue(R.string.K_DEVICE_ID));
                    populateContent();
                    showHeaderView(true);
                } else {
                    prefMan.remove("userId");
                    populateLoginScreen();
                    showHeaderView(false);
                }

                // The adapter gets the rebuilt list in both branches, then busy state, options
                // menu and initialized are refreshed.
                listAdapter.setItems(listItems);

                operationRunning(false);
                invalidateOptionsMenu();
                initialized = true;
            }
        };
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView;

        // As a managed dialog, this runs only the first time showDialog uses the id, so statusEdit
        // keeps the first dialog's text field.
        switch(id) {
            case DIALOG_UPDATE_STATUS:
                dialogView = inflater.inflate(R.layout.dialog_update_status, null);
                statusEdit = (EditText) dialogView.findViewById(R.id.status_edit);
                final AlertDialog statusUpdateDialog = new AlertDialog.Builder(this).setTitle(R.string.update_status)
                        .setView(dialogView)
                        .setPositiveButton(R.string.post,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The trimmed text is posted even when empty.
                                    statusText = statusEdit.getText().toString().trim();
                                    postStatus();
                                }
                        })
                        .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog(DIALOG_UPDATE_STATUS);
                                }
                        }).create();
                dialog = statusUpdateDialog;
                // When the field gains focus the dialog window asks for the soft keyboard to stay
                // visible.
                statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) statusUpdateDialog.getWindow()
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                break;
        }
        return dialog;
    }


    @Override
    public String getController() {
        return null;
    }
}
