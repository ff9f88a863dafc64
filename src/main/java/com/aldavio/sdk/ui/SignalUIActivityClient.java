/*
 * Single-method callback answering, as a nullable Boolean, whether an activation may proceed.
 */
package com.aldavio.sdk.ui;

import com.aldavio.sdk.core.objects.SignalActivation;

public interface SignalUIActivityClient {

    public Boolean canActivate(SignalUI signalUI, SignalActivation activation);

}
