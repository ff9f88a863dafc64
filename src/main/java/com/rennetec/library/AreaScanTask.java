package com.rennetec.library;

import android.content.Context;
import android.location.Location;

// Tracks the beacons and access points scanned during a visit
public class AreaScanTask implements Runnable {
    private final Context context;
    private final Location location;
    private final boolean isForeground;
    private final TriggerType triggerType;
    private final Transition transition;

    public AreaScanTask(Context context, Location location, boolean isForeground, TriggerType triggerType, Transition transition) {
        this.context = context;
        this.location = location;
        this.isForeground = isForeground;
        this.triggerType = triggerType;
        this.transition = transition;
    }

    @Override
    public void run() {
        new ServerAdapter(context).trackAreaScan(location, isForeground, triggerType, transition);
    }
}
