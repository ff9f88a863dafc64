/*
 * Posts push registration and unregistration to server URLs taken from ConfigManager. Each request
 * runs on a new background thread, so callers return at once. The "registered_gcm" preference is
 * set on that thread just before the post, so it records that a post was attempted, not what the
 * server replied. Exceptions while preparing a request are logged and swallowed. Failures inside
 * the thread are not caught here.
 */
package com.zalralor.devpackage.gcm;

import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends push registration and unregistration requests to the server.
 */
public final class ServerUtilities {
    public final static String TAG = ServerUtilities.class.getName();

    /**
     * Uses the device id and app id from ConfigManager. MoroGcmListenerService calls the
     * three-argument form with ids it reads itself.
     */
    public static void register(String regId) {
        ConfigManager configManager = ConfigManager.get();
        register(configManager.getDeviceId(), configManager.getAppId(), regId);
    }

    /**
     * bandId is sent as "band_id". The callers shown pass the app id here.
     */
    public static void register(String deviceId, String bandId, String regId) {
        // send the regId to server for storage
        try {
            final String dataSource = ConfigManager.get().getPushServiceSaveUrl(deviceId);
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device_id", deviceId));
            params.add(new BasicNameValuePair("band_id", bandId));
            params.add(new BasicNameValuePair("token", regId));
            final HttpClient httpClient = HttpClient.get();
            final Thread registerThread = ThreadFactory.newThread(new Runnable() {

                @Override
                public void run() {
                    // The flag becomes true even if the post that follows fails.
                    PreferenceManager.get().setBoolean("registered_gcm", true);
                    httpClient.postRequest(dataSource, params);
                }
            }, Strings.build(TAG, "->onRegistered().register"));
            registerThread.start();
        }
        catch (Exception ex) {
            L.e(TAG, "An error occurred while sending push registrationId to server for onRegistered()", ex);
        }
    }

    /**
     * The delete URL takes no device argument, and both ids come from ConfigManager rather than
     * from the caller.
     */
    public static void unregister(final Context ctx, final String regId) {
        try {
            ConfigManager configManager = ConfigManager.get();
            final String dataSource = configManager.getPushServiceDeleteUrl();
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device_id", configManager.getDeviceId()));
            params.add(new BasicNameValuePair("band_id", configManager.getAppId()));
            params.add(new BasicNameValuePair("token", regId));
            final HttpClient httpClient = HttpClient.get();
            final Thread unregisterThread = ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    // The flag becomes false before the server has answered.
                    PreferenceManager.get().setBoolean("registered_gcm", false);
                    httpClient.postRequest(dataSource, params);
                }
            }, Strings.build(TAG, "->onUnregistered().unregister"));

            unregisterThread.start();
        }
        catch (Exception ex) {
            L.e(TAG, "An error occured while sending push registrationId to server for unregister()", ex);
        }
    }

}
