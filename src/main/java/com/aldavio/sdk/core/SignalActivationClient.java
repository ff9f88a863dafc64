package com.aldavio.sdk.core;

import android.app.Activity;

import com.aldavio.sdk.core.objects.SignalActivation;

/**
 * Told of the app's activity lifecycle and asked before content is activated (the Signal UI is one).
 */
public interface SignalActivationClient {

    Boolean canActivateContent(Signal instance, SignalActivation activation);

    void onActivityPause(Signal instance, Activity activity);

    void onActivityResume(Signal instance, Activity activity);
}
