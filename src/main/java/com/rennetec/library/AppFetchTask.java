/*
 * Downloads application scan lists from the server and applies them, then schedules the next
 * download on its Handler. run calls fetchAndApply, which asks a new ServerAdapter for the lists.
 * On success it gives the primary list to BleScanControl, persists the secondary list, reapplies
 * the stored configuration and, when that configuration holds a matching key, restarts BLE and
 * Wi-Fi scanning and a geofence run. Either outcome posts retryTask, so the cycle continues until
 * stop removes it.
 */
package com.rennetec.library;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class AppFetchTask implements Runnable {
    Handler handler;
    protected Runnable retryTask = new RetryRunnable(this);
    Context context;
    AppFetchTask selfRef;

    public AppFetchTask(Context context) {
        this.context = context;
        // Handler() binds to the Looper of the constructing thread, so the task must be built on a
        // thread that has one, and every post below runs there.
        handler = new Handler();
        selfRef = this;
    }

    protected void fetchAndApply() {
        ApplicationsResponse scanLists;
        ServerAdapter appFetcher = createAppFetcher();
        scanLists = appFetcher.getApplications();
        if (scanLists != null) {
            BleScanControl bleScanControl = getSettingsStore();
            bleScanControl.setUuids(scanLists.getPrimaryList());
            ConfigStore.persistServerConfig(context, scanLists.getSecondaryList());
            ConfigurationHandler optionsModule = ConfigurationHandler.getInstance();
            optionsModule.applyOverrides(ConfigStore.loadPersistedConfig(context));
            if (ConfigurationHandler.getInstance().hasMatchingKey(scanLists.getSecondaryList())) {
                ProximityService.getInstance().updateBleScanState();
                ProximityService.getInstance().startWifiStateScan();
                new GeofenceServerRunner(context).scheduleRun(0);
            }
            // intervals are configured in minutes
            long next = ProximitySettings.getInstance().getAppDataUpdateMinutes() * 1000 * 60;
            if (ProximitySettings.debugLogging) {
                Log.d("ProximitySDK", "getApplication succeeded. Retrying in "+next);
            }
            // With the default appDataUpdateMinutes of 60, next is 60 * 1000 * 60 = 3,600,000 ms.
            scheduleRetry(next);
            UpdateScheduler.resetRetryDelay();
        } else {
            // UpdateScheduler supplies the failure delay in minutes, and resetRetryDelay after a
            // success restarts that sequence.
            long retry = UpdateScheduler.nextRetryDelay();
            if (ProximitySettings.debugLogging) {
                Log.d("ProximitySDK", "getApplication failed. Retrying in "+retry*1000*60);
            }
            // A returned delay of 5 becomes 5 * 1000 * 60 = 300,000 ms.
            scheduleRetry(retry*1000*60);
        }
    }

    protected void scheduleRetry(long delayMillis) {
        handler.postDelayed(retryTask, delayMillis);
    }

    void cancelTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    protected void stop() {
        cancelTask(retryTask);
    }

    ServerAdapter createAppFetcher() {
        return new ServerAdapter(context);
    }

    BleScanControl getSettingsStore() {
        return BleScanControl.getInstance();
    }

    @Override
    public void run() {
        fetchAndApply();
    }
}
