/*
 * Callbacks the host app implements to steer the UI layer: boxed Boolean gates for activating
 * content and deleting list cards, decorators that receive a card JSON, notification or intent and
 * return the one to use, hooks on the navigator and web view activities, row view and icon
 * providers, and splash card expand and close hooks.
 */
package com.aldavio.sdk.ui;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import org.json.JSONObject;

public interface SignalUIClient {

    public Boolean canActivateContent(SignalActivation activation);

    public Boolean canDeleteListCard(SignalActivation activation);

    public JSONObject decorateCard(JSONObject cardJSONObject);

    public void decorateContentNavigatorActivity(SignalContentNavigatorActivity navigatorActivity);

    public void decorateContentWebViewActivity(SignalContentWebViewActivity webActivity);

    public Notification decorateNotification(Notification notification);

    public Intent decorateNotificationIntent(Intent intent);

    public void didCloseSplashCard(SignalActivation activation, boolean closeAll);

    public View getContentNavigatorRowView(View view, ViewGroup parent, SignalActivation activation);

    public int getNotificationIconResourceId();

    public String willExpandSplashCard(SignalActivation activation, String cardJSONString);

}
