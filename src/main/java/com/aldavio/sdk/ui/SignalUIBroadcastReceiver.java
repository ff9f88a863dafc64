/*
 * Handles two broadcast actions for delayed content: a list of activations is handed to
 * SignalUIInternal, and a single delayed activation is shown as a card when the app is in the
 * foreground or as a notification otherwise. Any other action is ignored after the optional
 * initialization step.
 */
package com.aldavio.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import java.util.ArrayList;

public class SignalUIBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SonicUIBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Delayed content receiver triggered");
        // If the UI layer has no context yet, it is set up from the receiver's context before
        // either action is handled.
        if (SignalUIInternal.getInternal().getContext() == null) {
            SignalUIInternal.getInternal().initializeOrphaned(context);
        }
        String action = intent.getAction();
        if ("com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED".equals(action)) {
            ArrayList<SignalActivation> activations = intent.getParcelableArrayListExtra("activations");
            SignalUIInternal.getInternal().didReceiveActivations(activations);
        } else if ("com.aldavio.sdk.ACTION_DELAYED_ACTIVATION_RECEIVED".equals(action)) {
            SignalActivation activation = intent.getParcelableExtra("activation");
            // Foreground state comes from the core SignalInternal singleton, not from the UI
            // layer.
            if (SignalInternal.getInternal().isForeground()) {
                SignalUIInternal.getInternal().showCardContent(activation);
            } else {
                SignalUIInternal.getInternal().createNotification(activation);

            }
        }
    }

}
