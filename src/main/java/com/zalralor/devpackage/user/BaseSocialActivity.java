/*
 * Adds Facebook login and share reporting to the detail screens. onCreate applies the app id from
 * config when it is present and registers a login callback. A successful login, once a profile is
 * available, triggers updateFacebookProfile. That method posts the profile to the backend off the
 * UI thread and then calls one of two overridable hooks. onActivityResult must forward to the
 * callback manager, and a matching request code also reports a completed share.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseSocialActivity extends BaseDetailActivity {

    public static final String TAG = BaseSocialActivity.class.getSimpleName();

    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataRow data = ConfigManager.get().getData(R.string.K_FACEBOOK);

        if (data != null) {
            String appId = data.getValue(R.string.K_FACEBOOK_APP_ID);

            // With no configured id, the SDK keeps whichever application id it already has.
            if (!Utils.isEmpty(appId)) {
                FacebookSdk.setApplicationId(appId);
            }
        }

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    private ProfileTracker mProfileTracker;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Right after login the SDK may not have loaded the profile yet; a
                        // one-shot tracker waits for the first change, stops itself and then sends
                        // the new profile.
                        if(Profile.getCurrentProfile() == null) {

                            mProfileTracker = new ProfileTracker() {

                                @Override
                                protected void onCurrentProfileChanged(Profile profile, Profile newProfile){
                                    mProfileTracker.stopTracking();
                                    Profile.setCurrentProfile(newProfile);
                                    updateFacebookProfile();
                                }
                            };
                            mProfileTracker.startTracking();

                        } else {
                            updateFacebookProfile();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Do nothing
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Do nothing
                    }
                });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Sends the Facebook id, name and a 500×500 picture URI to the profile update URL. Only the
     * exact response "true" marks the user as logged in and calls onFacebookLoginSuccess; any
     * other response calls onFacebookLoginFailure.
     */
    public void updateFacebookProfile() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... parms) {
                String result;
                String updateProfileUrl = ConfigManager.get().getUserProfileUpdateUrl();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                String facebookId = String.valueOf(Profile.getCurrentProfile().getId());
                params.add(new BasicNameValuePair("facebook_id", facebookId));

                String name = Profile.getCurrentProfile().getName();
                params.add(new BasicNameValuePair("facebook_name", name));

                String facebookImage = Profile.getCurrentProfile().getProfilePictureUri(500, 500).toString();
                params.add(new BasicNameValuePair("facebook_image", facebookImage));

                result = HttpClient.get().postRequest(updateProfileUrl, params);

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.equals("true")) {
                    PreferenceManager.get().setBoolean("isLoggedInFacebook", true);
                    onFacebookLoginSuccess();
                } else {
                    onFacebookLoginFailure();
                }
            }
        }.execute();


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forward, LoginManager results never reach the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1001 with RESULT_OK is treated as a finished share.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onShareSuccess();
        }
    }


    public void performFbLogin() {
        // Logging out first makes each call start a new login with the read permissions below.
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Empty hooks for subclasses to react to the profile update result.
     */
    public void onFacebookLoginSuccess() {};
    public void onFacebookLoginFailure() {};

    /**
     * Reports the share to the share-message URL on a background thread. item_guid is added only
     * when getGuid is non-empty. A failed request is only logged.
     */
    public void onShareSuccess() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpClient httpClient = HttpClient.get();
                ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("share_type", getShareType()));
                postParams.add(new BasicNameValuePair("item_type", String.valueOf(getItemType())));
                postParams.add(new BasicNameValuePair("item_title", getShareType()));


                if (!Utils.isEmpty(getGuid())) postParams.add(new BasicNameValuePair("item_guid", getGuid()));

                postParams.add(new BasicNameValuePair("post_type", "facebook"));
                postParams.add(new BasicNameValuePair("split_message", "1"));

                try {
                    httpClient.postRequest(ConfigManager.get().getShareMessageUrl(), postParams);
                } catch (Exception e) {
                    L.v(TAG, "", e);
                }
                return null;
            }
        }.execute();
    }


}
