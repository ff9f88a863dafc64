/*
 * Turns geofence transition intents and periodic ranging checks into fence state changes,
 * notifications and tracking reports. handleGeofenceIntent checks the intent and looks the fence
 * up in FenceList. It then handles enter, exit and dwell itself through onFenceEntered,
 * scheduleExit and onFenceDwelled. When BLE scanning is on and the fence is monitored, it leaves
 * the decision to checkInsideFences, checkOutsideFences and checkDwellTimers instead. A pending
 * exit is a Timer stored per fence id in ProximitySettings: its presence means an exit is in
 * flight, and enter or dwell cancels it. Each path changes the shared Fence object, which
 * handleGeofenceIntent saves through FenceList.updateFence.
 */
package com.rennetec.library;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles geofence related triggers
 *
 */
public class GeofenceHandler {
    Context context;
    ProximitySettings settings;
    /**
     * Initialised through the overridable createClock before the constructor body runs, so a
     * subclass override runs before the subclass's own fields are set; restarted and read to stamp
     * entry and shown times.
     */
    private Stopwatch clock = createClock();

    protected GeofenceHandler(Context context, ProximitySettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Check to see if we need to defer direct entry triggering to the range trigger handler.
     */
    private boolean shouldDeferToRange(Fence fence) {
        // Both conditions must hold; with BLE scanning off, geofence events are handled directly
        // whatever the fence's monitoring flag.
        return fence.isMonitored() && this.settings.isBleScanEnabled();
    }

    protected Stopwatch createClock() {
        return new Stopwatch();
    }

    /**
     * Chooses among three cases: an exit is pending, the fence is already in state 1 or 2, or a
     * real entry. Only the real entry can send a notification, start discovery or report a
     * tracking transition.
     */
    protected void onFenceEntered(int id, Fence fence) {
        // A stored exit timer means the device left and came back before the exit fired; the exit
        // is cancelled and the state reset to entered, but no new enter event is sent.
        if (this.settings.getExitTimer(id) != null) {
            this.settings.cancelExitTimer(id);

            fence.setStateFromTransition(Geofence.GEOFENCE_TRANSITION_ENTER);

            if (ProximitySettings.debugLogging)
                Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Canceled exit and ignored enter for fence " + id);

        } else if (fence.getState() == 1 || fence.getState() == 2) {
            if (ProximitySettings.debugLogging)
                Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Fence " + id + " is already entered with state " + fence.getState());

        } else {
            // The restarted start time is the entry moment, used for the staleness check and
            // stored below as the base for dwell timing.
            clock.restart();

            Event event;
            // A fence in state 0, or one stale at the entry time, gets no event; a
            // FenceDiscoveryTask is started instead.
            if (fence.getState() != 0 && !fence.isStale(clock.getStartTime())) {
                if (ProximitySettings.debugLogging)
                    Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Entered fence " + id);

                // createEvent may return null, which skips the notification and markShown, but the
                // state updates below still run.
                event = fence.createEvent(context, EventType.ENTER_EVENT);

                if (event != null) {
                    NotificationSender notificationSender = new NotificationSender(context);
                    notificationSender.sendFenceNotification(1, fence, event);
                    // event created, mark has shown
                    clock.restart();

                    // Restarted again so the shown time is taken after the notification was sent,
                    // not at entry.
                    event.markShown(this.context, clock.getStartTime());
                    fence.shouldTrigger(EventType.ENTER_EVENT, event);
                }
            } else {
                if (ProximitySettings.debugLogging)
                    Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Entered fence " + id + " but needs update...");
                // Runs on its own thread and is not awaited, so the state changes below happen
                // before discovery finishes.
                Thread discoveryThread = new Thread(new FenceDiscoveryTask(context, fence));
                discoveryThread.start();
            }

            fence.setStateFromTransition(Geofence.GEOFENCE_TRANSITION_ENTER);
            fence.reset();

            // checkDwellTimers fires a dwell once the clock reaches this stored value plus the
            // dwell time times 1000.
            fence.setDuration(clock.getStartTime());

            ProximityService.getInstance().trackingRunner.onTransition(context, fence, TriggerType.swGeoFenceEnter);

            // poll location
            ProximityService.getInstance().postLocationUpdate();
        }
    }

    /**
     * Handle an intent that indicates a geofence transition has occurred.
     *
     * @param intent
     */
    protected void handleGeofenceIntent(Intent intent) {

        // A wrong action, missing extras, an id below 0 or an id not in FenceList all end the call
        // with nothing saved.
        if (!intent.getAction().equals("geofence-transition"))
            return;

        Bundle bundle = intent.getExtras();

        if (bundle == null)
            return;

        // A missing transition defaults to 0, which matches no case, so only the sequence is set
        // and the fence saved.
        int transition = bundle.getInt("transition", 0);
        // A missing id becomes -1 and is rejected below; a non-numeric string makes
        // Integer.valueOf throw NumberFormatException out of this method.
        int id = Integer.valueOf(bundle.getString("id", "-1"));

        if (id < 0)
            return;

        Fence fence = FenceList.getInstance(this.context).findFenceById(id);

        if (fence == null)
            return;

        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                // With BLE scanning on and checkEnter failing for the last known location, the
                // enter is not handled here, and checkInsideFences can run it later for pending
                // fences. Otherwise onFenceEntered runs at once.
                if (this.settings.isBleScanEnabled() && !fence.checkEnter(this.context, this.getCurrentLocation())) {
                    // if we are ranging...
                    if (fence.getState() != 1 && fence.getState() != 2) {
                        if (ProximitySettings.debugLogging)
                            Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_ENTER from google for " + id + " ranging in.");
                        fence.markRangeIn();
                    } else {
                        if (ProximitySettings.debugLogging)
                            Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_ENTER from google for " + id + " but already entered with state " + fence.getState() + ".");
                    }
                } else {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_ENTER from google for " + id + " handling enter.");
                    // if we aren't ranging, then handle the enter here
                    this.onFenceEntered(id, fence);
                }

                // After any enter, if some fence needs ranging, a location update is requested and
                // the location runnable posted so the ranging checks get fresh input.
                if (FenceList.getInstance(this.context).hasRangingFences()) {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Moved inside fence " + id + " and we're inside of a rangable fence. Triggering location updates");
                    ProximityService.getInstance().postLocationUpdate();
                    ProximityService.geofenceHandler.post(ProximityService.getInstance().locationRunnable);
                }
                break;

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                // A pending timer or a deferred fence means no new exit is scheduled; only a fence
                // already in state 4 or 5 moves to state 3.
                if (this.settings.getExitTimer(id) != null || shouldDeferToRange(fence)) {
                    if (fence.getState() == 4 || fence.getState() == 5) {
                        if (ProximitySettings.debugLogging)
                            Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_EXIT from google for " + id + " and we are ranged out so exiting.");
                        fence.setState(3);
                    } else {
                        if (ProximitySettings.debugLogging)
                            Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_EXIT from google for " + id + " deferring to range exit.");
                    }
                } else {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_EXIT from google for " + id + " scheduling exit.");
                    // The exit is delayed rather than applied, so a quick re-entry can cancel it
                    // in onFenceEntered.
                    this.scheduleExit(id, fence);
                    fence.setStateFromTransition(Geofence.GEOFENCE_TRANSITION_EXIT);
                }
                break;

            case Geofence.GEOFENCE_TRANSITION_DWELL:
                if (!shouldDeferToRange(fence)) {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_DWELL from google for " + id + " handling dwell.");
                    this.onFenceDwelled(id, fence);
                } else {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "handleGeofenceTranstionIntent: Received GEOFENCE_TRANSITION_DWELL from google for " + id + " deferring to range dwell.");
                }
                break;
        }

        // Runs for every transition value, unknown ones included, before updateFence so it is
        // saved with the other changes.
        fence.setSequence(transition);

        FenceList.getInstance(this.context).updateFence(fence);
    }

    /**
     * Only with BLE scanning on. Each pending fence whose checkEnter passes goes through
     * onFenceEntered, which itself handles pending exits and already-entered states. Ids missing
     * from FenceList are skipped.
     */
    protected void checkInsideFences() {
        if (!this.settings.isBleScanEnabled())
            return;

        // loop through our pending fences and check for entry
        ArrayList<Integer> pendingFenceIds = FenceList.getInstance(this.context).getPendingFenceIds();

        for (Integer fenceId : pendingFenceIds) {
            Fence fence = FenceList.getInstance(this.context).findFenceById(fenceId);

            if (fence != null && fence.checkEnter(this.context, this.getCurrentLocation())) {
                // if we're ranging in, then trigger the enter;
                if (ProximitySettings.debugLogging)
                    Logger.logInfo(this.context, "ProximitySDK", "checkInsideFences: Ranging into fence " + fenceId);
                this.onFenceEntered(fenceId, fence);
            }
        }
    }

    /**
     * A pending exit is cancelled first, whatever the state, since a dwell shows the device is
     * still inside.
     */
    protected void onFenceDwelled(int id, Fence fence) {
        // if we are exiting this fence then cancel it
        if (this.settings.getExitTimer(id) != null) {
            this.settings.cancelExitTimer(id);
            if (ProximitySettings.debugLogging)
                Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Canceled exit for fence " + id);
        }

        // State 2 or above skips the event, tracking report and state change; state 1 or 0
        // proceeds.
        if (fence.getState() >= 2) {
            if (ProximitySettings.debugLogging)
                Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Ignoring dwell in fence " + id + " because the state is " + fence.getState());
        } else {
            if (ProximitySettings.debugLogging)
                Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Dwelled in fence " + id);

            Event event = fence.createEvent(context, EventType.DWELL_EVENT);

            if (event != null) {
                NotificationSender notificationSender = new NotificationSender(this.context);
                // Dwell type 2, which sendFenceLocationNotification reports as 21.
                notificationSender.sendFenceNotification(2, fence, event);

                // event created, mark has shown
                clock.restart();
                event.markShown(this.context, clock.getStartTime());

                fence.shouldTrigger(EventType.DWELL_EVENT, event);
            }

            ProximityService.getInstance().trackingRunner.onTransition(context, fence, TriggerType.swGeoFenceDwell);

            fence.setStateFromTransition(Geofence.GEOFENCE_TRANSITION_DWELL);

        }
    }

    /**
     * Only with BLE scanning on. A fence dwells when it is in state 1, monitored, and the clock
     * reaches its stored entry stamp plus dwell time times 1000; dwell time 30 with stamp T fires
     * from T + 30000. Unreadable ids are logged and skipped.
     */
    protected void checkDwellTimers() {
        if (!this.settings.isBleScanEnabled())
            return;

        createClock().restart();
        JSONArray idList = FenceList.getInstance(context).getActiveFenceIds();
        // A null idList is treated like an empty one.
        for (int i = 0; idList != null && i < idList.length(); i++) {
            try {
                Fence fence = FenceList.getInstance(context).findFenceById(idList.getInt(i));

                if (fence == null)
                    continue;

                // check our dwell times
                if (fence.getState() == 1 && fence.isMonitored() && createClock().getStartTime() >= fence.getDuration() + (fence.getDwellTime() * 1000)) {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(context, "ProximitySDK", "checkInsideFences: Dwelled in fence " + fence.getId());

                    onFenceDwelled(fence.getId(), fence);
                }

            } catch (JSONException ex) {
                Logger.logError(context, "ProximitySDK", "checkInsideFences: failed to get value from enteredList: " + ex.getMessage());
            }
        }
    }

    /**
     * Fence id 0 exits with no delay, any other after the poll interval; Timer.schedule reads the
     * delay as milliseconds, so an interval of 60000 delays fence 7 by 60000 ms.
     */
    protected void scheduleExit(int id, Fence fence) {
        long delay = id == 0
                ? 0
                : this.settings.getPollInterval();

        if (ProximitySettings.debugLogging)
            Logger.logInfo(this.context, "ProximitySDK", "geofence-transition: Exiting fence " + id + " in " + delay + "ms.");

        // Built when the exit is detected and may be null; it is handed to the task as is.
        Event event = fence.createEvent(context, EventType.EXIT_EVENT);

        Timer timer = new Timer();

        // Stored before scheduling so enter, dwell and exit handling see the pending exit through
        // getExitTimer and can cancel it.
        this.settings.putExitTimer(id, timer);

        timer.schedule(new GeoFenceExitTask(this.context, fence, event), delay);
    }

    /**
     * Checks monitored active fences whether or not BLE scanning is on. The timer check stops
     * repeated calls from scheduling the same exit twice.
     */
    protected void checkOutsideFences() {
        JSONArray idList = FenceList.getInstance(this.context).getActiveFenceIds();
        for (int i = 0; idList != null && i < idList.length(); i++) {
            try {
                Fence fence = FenceList.getInstance(context).findFenceById(idList.getInt(i));

                if (fence == null || !fence.isMonitored())
                    continue;

                // if our ranging check determines exit and we don't already have an exit timer scheduled
                if (fence.checkExit(context, this.getCurrentLocation()) && this.settings.getExitTimer(fence.getId()) == null) {
                    if (ProximitySettings.debugLogging)
                        Logger.logInfo(this.context, "ProximitySDK", "checkOutsideFences: Ranging out of fence " + fence.getId());
                    fence.markRangeOut();
                    scheduleExit(fence.getId(), fence);
                }
            } catch (JSONException ex) {
                Logger.logError(context, "ProximitySDK", "checkOutsideFences: failed to get value from enteredList: " + ex.getMessage());
            }
        }
    }

    /**
     * Reports an exit with the current location for each active fence without changing state or
     * timers; a missing service or tracking runner stops the loop, leaving the remaining fences
     * unreported.
     */
    protected void closeVisits() {
        JSONArray idList = FenceList.getInstance(context).getActiveFenceIds();

        for (int i = 0; idList != null && i < idList.length(); i++) {
            try {
                Fence fence = FenceList.getInstance(context).findFenceById(idList.getInt(i));

                if (fence == null)
                    continue;

                if (ProximitySettings.debugLogging)
                    Logger.logInfo(context, "ProximitySDK", "closeVisits: Closing visit for fence: " + fence.getId() + " visit: " + fence.getVisitID());
                ProximityService service = ProximityService.getInstance();

                if (service == null) {
                    Logger.logError(context, "ProximitySDK", "closeVisits: proximity service is null");
                    return;
                }

                TrackingRunner swTrackingRunner = service.trackingRunner;
                if (swTrackingRunner == null) {
                    Logger.logError(context, "ProximitySDK", "closeVisits: swTrackingRunner is null");
                    return;
                }

                swTrackingRunner.onTransitionWithLocation(context, this.getCurrentLocation(), fence, TriggerType.swGeoFenceExit);

            } catch (JSONException ex) {
                Logger.logError(context, "ProximitySDK", "closeVisits: failed to get value from enteredList: " + ex.getMessage());
            }
        }
    }

    /**
     * A new LocationHelper2 is built on each call, so every check reads the last known location at
     * that moment.
     */
    protected Location getCurrentLocation() {
        return new LocationHelper2(this.context).getLastLocation();
    }
}
