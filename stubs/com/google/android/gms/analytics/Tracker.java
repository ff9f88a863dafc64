// Stand-in for Google Analytics' Tracker (play-services-analytics-impl, not served): a plain analytics
// stand-in that sends nothing; each hit is logged with the screen it was made on.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", screenName + " " + hit);
    }
}
