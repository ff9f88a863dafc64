/*
 * Abstract entry point to the UI layer: get() hands back the instance held by SignalUIInternal,
 * and the abstract methods cover initialization with a client and target activity class,
 * intent-to-activation conversion and showing content.
 */
package com.aldavio.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

/**
 * Manages interaction between native app and Signal UI
 */
public abstract class SignalUI {

    public static SignalUI get() {
        return SignalUIInternal.getInternal();
    }

    public abstract SignalUIClient getClient();

    public abstract boolean initialize(Context context, SignalUIClient SignalUIClient, Class<?> targetActivityClass);

    public abstract SignalActivation intentToSignalActivation(Intent intent);

    public abstract void showContent(Context context, SignalActivation activation);

    public abstract void showContentNavigator(Context context);

}
