package com.aldavio.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivation;

import java.util.List;

/**
 * The Signal SDK: started by the app with its API key, it listens for beacon codes and activates the
 * content of the matching rules.
 */
public abstract class Signal {

    /** What the user did with a piece of content, reported as analytics. */
    public enum SignalUserActionType {
        CLICK_OPEN_BUTTON, CLICK_LEFT_BUTTON, CLICK_RIGHT_BUTTON, CLICK_CLOSE_BUTTON, CLICK_AWAY_TO_CLOSE,
        SWIPE_LEFT, SWIPE_RIGHT, NOTICE_ACCEPT, NOTICE_DECLINE
    }

    public static Signal get() {
        return SignalInternal.getInternal();
    }

    /**
     * @param activity the running activity
     * @param context  the app's context (its application context is kept)
     * @param apiKey   the application's key on the content API
     * @return whether the SDK could be initialized
     */
    public abstract boolean initialize(Activity activity, Context context, String apiKey);

    public abstract void start();

    public abstract void requestPermissions(Activity activity);

    public abstract void onActivityPause(Activity activity);

    public abstract void onActivityResume(Activity activity);

    public abstract Activity getActivity();

    public abstract Context getContext();

    public abstract String getSdkVersion();

    public abstract String getDeviceId(Context context);

    public abstract List<SignalActivation> getAllActiveContent();

    public abstract void setActivationClient(SignalActivationClient client);

    public abstract void engagedContent(SignalActivation activation);

    public abstract void userActionOnContent(SignalActivation activation, SignalUserActionType type);

    public abstract void customActionOnContent(SignalActivation activation, String tag);

    public abstract boolean isUserOptedOut();

    public abstract boolean getNoticeAndChoice();

    public abstract void userOptOut();

    public abstract void userOptOutOneHour();
}
