package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * GeoFence Exit Task Class.
 *
 * Handles exiting a fence: sends the exit notification, reports the transition,
 * reports or clears the visit's scan data, optionally refreshes the fences, and
 * updates the fence list, stopping location updates when no ranging fences remain.
 *
 */
class GeoFenceExitTask extends TimerTask {
    private Fence fence;
    private Event event;
    private Context context;
    private Location location;

    /**
     * Constructor.
     * Sets context, event and fence from passed parameter values.
     * @param   context     context
     * @param   fence       fence
     * @param   event       event
     *
     */
    public GeoFenceExitTask(Context context, Fence fence, Event event) {
        this.fence = fence;
        this.event = event;
        this.context = context;
        // The location is taken when the task is built, not when it runs. A delayed task reports
        // the position from scheduling time.
        this.location = getLocation();
    }

    /**
     * Get Last Location.
     * Gets the last known location.
     *
     * @return   location
     *
     */
    protected Location getLocation() {
        LocationHelper2 helper = new LocationHelper2(context);
        return helper.getLastLocation();
    }

    /**
     * Run Task
     * Executes the timer task and determines the correct course of action for this fence.
     *
     */
    @Override
    public void run() {
// remove the fence being exited from list of currently active fences
        ProximitySettings settings = ProximitySettings.getInstance();
        // The fence is marked exited before any reporting, so it is no longer active for the rest
        // of this run.
        settings.markFenceExited(fence.getId());

        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "GeoFenceExitTask: Exiting fence " +
                    fence.getId());
        }
        // Without an event there is no notification, but the transition below is still reported.
        if (event != null) {
// send the exit notification
            NotificationSender notificationSender = new NotificationSender(context);
            notificationSender.sendFenceLocationNotification(location, 3, fence,
                    event);
            long now = System.currentTimeMillis();
            event.markShown(this.context, now);
            fence.shouldTrigger(EventType.EXIT_EVENT, event);
        }
        ProximityService.getInstance().trackingRunner.onTransitionWithLocation(context, location, fence,
                TriggerType.swGeoFenceExit);

// send beacons and APs remaining in cache if fence is a counter fence
        if (fence.isBleScan() && fence.getCounter() == 1) {
            if(ProximitySettings.debugLogging) {
                // These lists are read only for the debug log.
                ArrayList beacons = BeaconScanLog.getInstance().getBeacons(fence.getVisitID());
                ArrayList aps = WifiScanCache.getInstance().getApList(fence.getVisitID());
                Log.i("ProximitySDK", "GeoFenceExitTask: Area Scan: Scanned Beacons for visit " + 
                        fence.getVisitID() + ": " + beacons.toString());
                Log.i("ProximitySDK", "GeoFenceExitTask: Area Scan: Scanned APs for visit " +
                        fence.getVisitID() + ": " + aps.toString());
            }
            ProximityService.getInstance().trackingRunner.scanAreaForTransition(location, fence,
                    TriggerType.swGeoFenceExit);
        } else {
            // clear out visits from caches
            WifiScanCache.getInstance().clearVisit(fence.getVisitID());
            BeaconScanLog.getInstance().clearVisit(fence.getVisitID());
        }

        if (fence.isRefreshOnExit()) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "GeoFenceExitTask: Exited fence caused " +
                        "the fences to be updated: " + fence.getId() + " " + fence.getName());
                Logger.logInfo(context, "ProximitySDK", "GeoFenceExitTask: Exited fence scheduled " +
                        "wifi scan. " + fence.getId() + " " + fence.getName());
            }
            // Posts an immediate fence refresh on the geofence handler instead of waiting for the
            // regular schedule.
            ProximityService.geofenceHandler.post((new GeofenceServerRunner(context)).retryRunnable);
            ProximityService.getInstance().startWifiStateScan();
        }

// if Google already knows we're out of the fence
// all we need to do is set the fence as exited
        if (fence.getSequence() == 2) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "GeoFenceExitTask: Google already says " +
                        "we're out of fence " + fence.getId() + " so setting to exited.");
            }
            fence.setState(3);  // exited
        }
// update list with new state
        FenceList.getInstance(context).updateFence(fence);

// check to see if we are done with all the fences that require ranging
        if (!FenceList.getInstance(context).hasRangingFences()) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "GeoFenceExitTask: Done with ranging " +
                        "fences.  Stopping location updates");
            }
            ProximityService.getInstance().postStopLocationUpdate();
            // Also drops any pending location runnable so updates are not restarted after the
            // stop.
            ProximityService.locationHandler.removeCallbacks(ProximityService.getInstance()
                    .locationRunnable);
        }
        ProximityService.getInstance().updateBleScanState();
    }

}
