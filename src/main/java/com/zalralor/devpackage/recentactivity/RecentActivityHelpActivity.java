/*
 * Help screen for recent activity. It explains logging in, inviting friends and, when check-in
 * services are configured, checking in, and offers buttons to open the profile, invite friends and
 * share the app. The click listeners are fields that hand off to OnShareClickListener and
 * OnFriendsInviteClickListener. Those two are created at the end of onCreate, after the buttons
 * are wired; clicks can only arrive once onCreate has returned. onActivityResult sends request
 * code 140 to TwitterHelper, and for 210 passes the returned "accountType" to the invite listener
 * before the base class sees the result.
 */
package com.zalralor.devpackage.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFriendsInviteClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.ShareSection;

public class RecentActivityHelpActivity extends BaseSocialActivity {
    public static final String TAG = RecentActivityHelpActivity.class.getName();


    /**
     * Created at the end of onCreate with the app id, an "item" type and the help screen's
     * tracking name.
     */
    private OnShareClickListener shareClickListener;
    private OnFriendsInviteClickListener inviteClickListener;

    /**
     * Wired to the share section.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareClickListener.execute();
        }
    };

    private View.OnClickListener inviteFriends = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inviteClickListener.execute();
        }
    };


    private View.OnClickListener viewProfile = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Opening the profile needs a network; offline, a toast is shown and nothing is
            // opened.
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }
            Intent intent = new Intent(context, UserAccountActivity.class);

            // With SINGLE_TOP, CLEAR_TOP reuses a UserAccountActivity already in the task and
            // drops the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_help);
        init(); // the detail screen's listeners (BaseDetailActivity.onStart counts the likes)

        GATrackingHelper.trackScreen(GAScreen.ACTIVITY_INFO);

        configToolBar(getString(R.string.info_label));
        ViewBuilder.windowBackground(this.findViewById(R.id.window_container));

        ViewBuilder.helpHeaderSectionTitle(this.findViewById(R.id.use_app_header), R.string.use_this_app, false);
        ViewBuilder.helpHeaderSectionTitle(this.findViewById(R.id.share_app_header), R.string.share_app, true);

        createLoginBox();

        createInviteBox();

        Button viewProfileButton = (Button) findViewById(R.id.my_profile_button);
        ViewBuilder.multipleButtonStyle(viewProfileButton);
        viewProfileButton.setOnClickListener(viewProfile);

        Button inviteFriendsButton = (Button) findViewById(R.id.invite_button);
        ViewBuilder.multipleButtonStyle(inviteFriendsButton);
        inviteFriendsButton.setOnClickListener(inviteFriends);

        // The check-in box appears only when at least one check-in service is configured;
        // otherwise its container is hidden.
        if (confMan.getCheckinServices().size() > 0) {
            createCheckinBox();
        } else {
            findViewById(R.id.checkin_container).setVisibility(View.GONE);
        }

        ShareSection shareSection = (ShareSection) findViewById(R.id.share_app_section);
        shareSection.init(shareClick);

        // Built after the share section is initialised; its click listener only calls this once a
        // click arrives.
        shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "item", GAScreen.ACTIVITY_INFO);
        shareClickListener.setShareTitle(confMan.getAppName());

        inviteClickListener = new OnFriendsInviteClickListener(this);
    }

    private void createLoginBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.login_container), R.string.ic_man, getString(R.string.activity_help_login_text));
    }

    private void createInviteBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.invite_container), R.string.ic_man_plus, getString(R.string.activity_help_invite_text));
    }

    private void createCheckinBox() {
        ViewBuilder.helpContentBox(findViewById(R.id.checkin_container), R.string.ic_location, getString(R.string.activity_help_checkin_text));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 140 go only to TwitterHelper and do not reach the base class.
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else if(requestCode == 210){
            // The invite runs only when the result carries an "accountType" extra. The base class
            // receives the result either way.
            if (data != null && data.hasExtra("accountType")) {
                String type = data.getStringExtra("accountType");

                inviteClickListener.invite(type);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getController() {
       return null;
    }
}
