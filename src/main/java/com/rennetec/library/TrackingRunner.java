/*
 * Runs a background loop that wakes once a second and, every few ticks, drains the shared
 * TrackingQueue and posts the records through a ServerAdapter, putting them back on failure.
 * Transitions go straight to a new ServerAdapter, and area scans start an AreaScanTask on a new
 * thread. Interrupting the thread ends the loop, and the finally block flushes once more.
 */
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

import org.json.JSONArray;

public class TrackingRunner implements Runnable  {

    Context context;
    /**
     * Ticks left before the next flush; reset to the ProximitySettings batch size each time it
     * runs out.
     */
    long countdown;

    public TrackingRunner(Context context){
        this.context = context;
        this.countdown = ProximitySettings.getInstance().getBatchSize();
    }

    /**
     * Changes only the current countdown; after the next flush it returns to the batch size.
     */
    public void setInterval(long value) {
        this.countdown = value;
    }

    protected void onTransitionWithLocation(Context context, Location location,
                                                Transition transition, TriggerType triggerType) {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", String.format(Locale.US,"SWTrackingRunner: Transition %d %s withTrigger %d", transition.getId(), transition.getName(), triggerType.getValue()));
        }
        ServerAdapter adapter = new ServerAdapter(context);
        adapter.trackTransition(location, false, triggerType, transition);
    }

    public void onTransition(Context context, Transition transition, TriggerType triggerType)
    {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", String.format(Locale.US,"SWTrackingRunner: Transition %d %s withTrigger %d", transition.getId(), transition.getName(), triggerType.getValue()));
        }

        ServerAdapter adapter = new ServerAdapter(context);
        adapter.trackTransition(null, false, triggerType, transition);
    }

    protected void scanAreaForTransition(Location location, Transition transition, TriggerType triggerType) {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(this.context, "ProximitySDK", String.format(Locale.US,"SWTrackingRunner: Area Scan %d %s withTrigger %d", transition.getId(), transition.getName(), triggerType.getValue()));
        }
        AreaScanTask areaScanTask = new AreaScanTask(context, location, false, triggerType, transition);
        new Thread(areaScanTask).start();
    }

    /**
     * Decrements first and flushes once the count drops below zero, so a value n flushes on tick
     * n+1. Example: countdown 3 goes 2, 1, 0, -1, flushing on the fourth one-second tick.
     */
    protected boolean advanceCountdown() {
        countdown--;
        if (countdown < 0)
        {
            countdown = ProximitySettings.getInstance().getBatchSize();
            return true;
        }

        return false;
    }

    /**
     * Draining removes the records from the persisted queue before posting. On a false result or
     * an exception they are appended back, after any records enqueued meanwhile. With beacons
     * enabled, track_type 7 records stay queued and are not posted here.
     */
    protected void flushTrackingRecords() {
        JSONArray trackingRecords = getTrackingQueue().drainRecords(ProximitySettings.getInstance().isBeaconEnabled());
        if (trackingRecords.length() > 0)
        {
            ServerAdapter poster = createPoster();
            try {
                if (!poster.postTrackingRecords(trackingRecords)) {
                    getTrackingQueue().enqueueAll(trackingRecords);
                    if (ProximitySettings.debugLogging) {
                        Logger.logError(this.context, "ProximitySDK", "SWTrackingRunner: postTrackingRecords failed - requeueing");
                    }
                }
            } catch (Exception e) {
                getTrackingQueue().enqueueAll(trackingRecords);
                if (ProximitySettings.debugLogging) {
                    Logger.logError(this.context, "ProximitySDK", "SWTrackingRunner: Can't post tracking " + e.getMessage());
                }
            }
        }
    }

    /**
     * Overridable hooks so a subclass can supply its own poster and queue.
     */
    protected ServerAdapter createPoster() {
        return new ServerAdapter(context);
    }
    protected  TrackingQueue getTrackingQueue() {
        return TrackingQueue.getInstance(context);
    }

    /**
     * Thread.interrupted clears the flag when it reads it, and an interrupt during sleep throws
     * InterruptedException. Either way the loop ends and the finally block flushes once more,
     * which it also does after a runtime exception.
     */
    public void run() {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(this.context, "ProximitySDK", "SWTrackingRunner: Tracking thread start.");
        }
        try {
            while (!Thread.interrupted()) {
                Thread.sleep(1 * 1000);
                if (advanceCountdown()){
                    flushTrackingRecords();
                }
            }
        } catch (InterruptedException e) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.context, "ProximitySDK", "SWTrackingRunner: Tracking has been interrupted.");
            }
        }
        finally {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.context, "ProximitySDK", "SWTrackingRunner: Flushing tracking records.");
            }
            flushTrackingRecords();
        }
    }
}
