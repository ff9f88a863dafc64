package com.rennetec.library;

import android.content.Context;

// Runs the actions of resolved tags and events (ProximityActivity)
public interface ProximityListener {
    Context getContext();

    void processAction(String state, Object object, Action action);

    void startProximityAction(int objectId, String uuid, int actionTaken, int eventId);
}
