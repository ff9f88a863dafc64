package com.rennetec.library;

import android.content.Context;

// Tracks the install referrer handed to ProximityServiceManager
public class ReferrerTask implements Runnable {
    private final Context context;
    private final String referrer;

    public ReferrerTask(Context context, String referrer) {
        this.context = context;
        this.referrer = referrer;
    }

    @Override
    public void run() {
        new ServerAdapter(context).trackReferrer(referrer);
    }
}
