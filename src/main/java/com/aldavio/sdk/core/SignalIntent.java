package com.aldavio.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.objects.SignalActivation;

/**
 * An intent of the SDK, kept inside the app's package.
 */
public class SignalIntent extends Intent {

    public static final String ACTION_ACTIVATIONS_RECEIVED = "com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED";
    public static final String ACTION_DELAYED_ACTIVATION_RECEIVED = "com.aldavio.sdk.ACTION_DELAYED_ACTIVATION_RECEIVED";
    public static final String ACTION_SIGNAL_HEARD = "com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT";
    public static final String ACTION_ACTIVATION_DEACTIVATED = "com.aldavio.sdk.ACTION_ACTIVATION_DEACTIVATED";

    public SignalIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public SignalIntent(Context context, String action) {
        super(action);
        setPackage(context.getPackageName());
    }

    public static SignalIntent createDelayedActivationIntent(Context context, SignalActivation activation) {
        SignalIntent intent = new SignalIntent(context, ACTION_DELAYED_ACTIVATION_RECEIVED);
        intent.putExtra("activation", activation);
        return intent;
    }
}
