package com.rennetec.library;

import android.content.Context;
import android.location.Location;

// Tracks the impression of a notification shown for an event
public class ReportTask implements Runnable {
    private final Context context;
    private final Location location;
    private final int eventId;
    private final boolean isForeground;
    private final int triggerType;
    private final int itemId;
    private final String uuid;

    public ReportTask(Context context, int eventId, boolean isForeground, int triggerType, int itemId, String uuid) {
        this(context, null, eventId, isForeground, triggerType, itemId, uuid);
    }

    public ReportTask(Context context, Location location, int eventId, boolean isForeground, int triggerType, int itemId, String uuid) {
        this.context = context;
        this.location = location;
        this.eventId = eventId;
        this.isForeground = isForeground;
        this.triggerType = triggerType;
        this.itemId = itemId;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        new ServerAdapter(context).trackImpression(location, eventId, isForeground, triggerType, itemId, uuid);
    }
}
