package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

/**
 * A request the SDK runs against the content API.
 */
public interface Task {

    Context getContext();

    int getRequestCode();
}
