package com.rennetec.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Locale;

/**
 * GeofenceServerRunner.
 * Fetches the geofences from the server, syncs them with Google Play Services and the local
 * fence list, and reschedules the next update, retrying if the server returns no list.
 *
 */

public class GeofenceServerRunner implements Runnable {

    // Runnable used to schedule reruns
    public Runnable retryRunnable = new ExecutorTask(this);


    Context context;    // context

    /**
     * Constructor.
     * Creates new GeofenceServerRunner
     * @param context   context
     *
     */
    public GeofenceServerRunner(Context context) {
        this.context = context;
    }

    /**
     * Update existing fences in list
     * @param list          local fence list
     * @param fences        server fence list
     * @param geofenceList  geofences to add
     *
     */
    private void updateExistingFences(FenceList list, ArrayList fences, ArrayList geofenceList) {
        // Known IDs are swapped in the server list for the existing local object, refreshed with
        // the server fields, so the local state carries into setItems. Every fence with a positive
        // radius is queued for add, including known ones.
        int count = fences.size();
        for (int i = 0; i < count; i++) {
            Fence test = (Fence) fences.get(i);
            Fence fence = list.findFenceById(test.getId());
            if (fence != null) {
                // A radius of zero or below is never sent to Play Services.
                if (test.getRadius() > 0) {
                    geofenceList.add(test.toGeofence());
                    fence.setLatitude(test.getLatitude());
                    fence.setLongitude(test.getLongitude());
                    fence.setRadius(test.getRadius());
                    fence.setName(test.getName());
                    fence.setCounter(test.getCounter());
                    fence.setBleScan(test.isBleScan());
                    fence.setExitStrategy(test.getExitStrategy());
                    fences.set(i, fence);
                } else {
                    // disregard the new field - leaving existing.
                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(this.context, "ProximitySDK",
                                "GeofenceServerRunner: Fence id " + test.getId() + " has invalid " +
                                        "radius - skipping, leaving existing.");
                    }
                }
            } else {
                if (test.getRadius() > 0) {
                    geofenceList.add(test.toGeofence());
                } else {
                    // never created - disregard the new one.
                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(this.context, "ProximitySDK",
                                "GeofenceServerRunner: Fence id " + test.getId() + " has invalid " +
                                        "radius - skipping.");
                    }
                }
            }
        }
    }

    /**
     * Create intent for fence callbacks
     *
     * @return intent
     *
     */
    private PendingIntent createPendingIntent() {
        // PendingIntent that delivers geofence transitions to ReceiveTransitionsIntentService.
        Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call.
        // That is why removeAllFences clears everything added through addFencesToPlayServices.
        return PendingIntent.getService(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Collect fences for remove
     *
     * @param list          local fence list
     * @param fences        server fence list
     * @param removeList    fence ids to remove
     *
     */
    private void collectRemovedFences(FenceList list, ArrayList fences, ArrayList removeList) {
        int serverFenceCount = fences.size();
        ArrayList localFences = list.getItems();

        // Walks backwards so removing an element does not shift indices not yet visited. What is
        // left are local fences the server no longer returns.
        for (int i = localFences.size() - 1; i >= 0; i--) {
            Fence local = (Fence) localFences.get(i);
            for (int j = 0; j < serverFenceCount; ++j) {
                Fence check = (Fence) fences.get(j);
                if (check.getId() == local.getId()) {
                    localFences.remove(i);
                    break;
                }
            }
        }
        for (Object fence1 : localFences) {
            Fence fence = (Fence) fence1;
            // Locale.US keeps the ID digits ASCII whatever the device locale.
            removeList.add(String.format(Locale.US, "%d", fence.getId()));
        }
    }

    /**
     * Build geofencing request
     *
     * @param geofenceRequestList   geofences to add
     *
     */
    private GeofencingRequest buildRequest(ArrayList geofenceRequestList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // GeofencingRequest.Builder rejects an empty list at build, so callers only pass a
        // non-empty one.
        builder.addGeofences(geofenceRequestList);
        return builder.build();
    }

    /**
     * Remove all fences
     *
     */
    protected void removeAllFences() {
        try {
            PendingIntent mGeofenceRequestIntent = createPendingIntent();
            // SecurityException is raised when location permission is not granted.
            PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(ProximityService.getInstance().googleApiClient, mGeofenceRequestIntent);
            StatusCallback callback = new StatusCallback(this);
            result.setResultCallback(callback);
        } catch (SecurityException e) {
            if (ProximitySettings.debugLogging) {
                Logger.logError(this.context , "ProximitySDK", "removeAllFencesFromGooglePlay: " +
                        "GeofenceServerRunner: SecurityException: " + e.getMessage());
            }
        }
    }

    /**
     * Schedules reruns.
     *
     * @param delay     delay in mseconds
     *
     */
    protected void scheduleRun(long delay) {
        // postDelayed adds another run, and earlier posts stay queued. run() removes them before
        // posting its final delay.
        ProximityService.geofenceHandler.postDelayed(retryRunnable, delay);
    }

    /**
     * Diffs server list with local list.
     *
     * @param list      local list
     * @param fences    server fence list
     * @param removeFenceIdList remove fence list
     * @param geofencesToAdd    add fence list
     *
     */
    protected void diffFences(FenceList list, ArrayList fences, ArrayList removeFenceIdList, ArrayList geofencesToAdd) {
        // update fences we already have
        updateExistingFences(list, fences, geofencesToAdd);
        // remove old fences that the server no longer has
        collectRemovedFences(list, fences, removeFenceIdList);
    }

    /**
     * Add fences to Google Play Services.
     *
     * @param geofencesToAdd    new fence array list
     */
    protected void addFencesToPlayServices(ArrayList geofencesToAdd) {
        try {
            PendingIntent pendingIntent = createPendingIntent();
            PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(ProximityService.getInstance().googleApiClient, buildRequest(geofencesToAdd), pendingIntent);
            AddFencesCallback callback = new AddFencesCallback(this);
            result.setResultCallback(callback);
        } catch (SecurityException e) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner: " +
                        "addFencesToGooglePlay: SecrurityException: " + e.getMessage());
            }
        }
    }

    /**
     * Remove geofences from Google Play Services
     *
     * @param geofencesToRemove     array list of fences to remove.
     *
     */
    protected void removeFencesFromPlayServices(ArrayList geofencesToRemove) {
        try {
            PendingResult<Status> result = LocationServices.GeofencingApi
                    .removeGeofences(ProximityService.getInstance().googleApiClient,
                            geofencesToRemove);
            RemoveFencesCallback callback = new RemoveFencesCallback(this);
            result.setResultCallback(callback);
        } catch (SecurityException e) {
            if (ProximitySettings.debugLogging) {
                Logger.logError(this.context, "ProximitySDK", "GeofenceServerRunner: " +
                        "removeFencesFromGooglePlay: SecrurityException: " + e.getMessage());
            }
        }
    }

    /**
     * Run Task.
     *
     */
    @Override
    public void run() {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner - starting.");
        }

        ProximitySettings settings = ProximitySettings.getInstance();
        ServerAdapter serverAdapter = new ServerAdapter(this.context);
        // null means the fetch failed. An empty list means the server has no fences, so every
        // local fence is queued for removal.
        ArrayList newFences = serverAdapter.getGeofences();

        // A fallback run is posted before processing, so an exception below still leaves a next
        // run. Both branches replace it.
        scheduleRun(settings.getScheduleDelay());

        if (newFences != null) {

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner - got " + newFences.size() + " fences.");
            }

            final ArrayList fenceIdsToBeRemoved = new ArrayList();
            final ArrayList geofencesToAdd = new ArrayList();

            FenceList fenceList = FenceList.getInstance(this.context);
            diffFences(fenceList, newFences, fenceIdsToBeRemoved, geofencesToAdd);

            // remove the geofences that our server no longer has
            if (ProximityService.getInstance().googleApiClient != null && ProximityService.getInstance().googleApiClient.isConnected() && fenceIdsToBeRemoved.size() > 0) {
                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner" +
                            " - removing " + fenceIdsToBeRemoved.size() + " fences.");
                }
                removeFencesFromPlayServices(fenceIdsToBeRemoved);
            }
            // add new geofences that we've received since last time
            if (ProximityService.getInstance().googleApiClient != null && ProximityService.getInstance().googleApiClient.isConnected() && geofencesToAdd.size() > 0) {
                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner" +
                            " - adding " + geofencesToAdd.size() + " fences.");
                }
                addFencesToPlayServices(geofencesToAdd);
            }
            // The local list is replaced even when Play Services was skipped because the client
            // was null or disconnected.
            fenceList.setItems(newFences);
            // Clears the fallback run and any other pending run before posting the regular
            // interval.
            ProximityService.geofenceHandler.removeCallbacks(retryRunnable);
            long delay = ProximitySettings.getInstance().getUpdateInterval();
            if (ProximitySettings.debugLogging) {
                Logger.logDebug(this.context, "ProximitySDK", "GeofenceServerRunner" +
                        " - rescheduling geofence update in " + delay);
            }
            scheduleRun(delay);
            UpdateScheduler.reschedule();
        } else {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.context, "ProximitySDK", "GeofenceServerRunner - got null " +
                        "fences list.");
            }
            ProximityService.geofenceHandler.removeCallbacks(retryRunnable);
            // A failed fetch retries after UpdateScheduler's retry delay, not the update interval.
            long delay = UpdateScheduler.getRetryDelay();
            if (ProximitySettings.debugLogging) {
                Logger.logDebug(this.context, "ProximitySDK", "GeofenceServerRunner" +
                        " - rescheduling geofence update in " + delay);
            }
            scheduleRun(delay);
        }
    }
}
