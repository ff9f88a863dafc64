package com.aldavio.sdk;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import org.json.JSONObject;

/** The app's side of the Signal UI (HomeActivity's part): leaves every decision to the SDK. */
class TestClient implements SignalUIClient {
    public Boolean canActivateContent(SignalActivation activation) { return null; }
    public Boolean canDeleteListCard(SignalActivation activation) { return null; }
    public JSONObject decorateCard(JSONObject cardJSONObject) { return null; }
    public void decorateContentNavigatorActivity(SignalContentNavigatorActivity navigatorActivity) { }
    public void decorateContentWebViewActivity(SignalContentWebViewActivity webActivity) { }
    public Notification decorateNotification(Notification notification) { return null; }
    public Intent decorateNotificationIntent(Intent intent) { return null; }
    public void didCloseSplashCard(SignalActivation activation, boolean closeAll) { }
    public View getContentNavigatorRowView(View view, ViewGroup parent, SignalActivation activation) { return null; }
    public int getNotificationIconResourceId() { return 0; }
    public String willExpandSplashCard(SignalActivation activation, String cardJSONString) { return null; }
}
