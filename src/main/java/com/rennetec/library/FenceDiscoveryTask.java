package com.rennetec.library;

import android.content.Context;

/**
 * Fence Discovery Task.
 *
 * Asks the server to discover a given fence and, if it is returned, enters it
 * explicitly and updates the fence list.
 *
 */
public class FenceDiscoveryTask implements Runnable {

    private Context context;    // context
    private Fence fence;        // fence to discover

    /**
     * Constructor
     * @param context   context
     * @param fence     fence
     *
     */
    FenceDiscoveryTask(Context context, Fence fence) {
        this.context = context;
        this.fence = fence;
    }

    /**
     * Run Task.
     *
     */
    @Override
    public void run() {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(this.context, "ProximitySDK", "mTriggerFenceDiscovery - starting.");
        }

        ProximitySettings settings = ProximitySettings.getInstance();
        ServerAdapter serverAdapter = new ServerAdapter(this.context);
        // The server call finishes before anything below runs, including the reschedule.
        Fence discoveredFence = serverAdapter.fenceDiscovery(this.fence);

        // The geofence refresh is scheduled whether or not discovery returned a fence.
        new GeofenceServerRunner(this.context).scheduleRun(settings.getScheduleDelay());

        if (discoveredFence != null) {
            long now = System.currentTimeMillis();
            // The state time is set before createEvent so the event sees the entry time.
            discoveredFence.setStateTime(now);

            // With no event there is no notification and no state change, but the fence is still
            // updated in the list.
            Event event = discoveredFence.createEvent(this.context, EventType.ENTER_EVENT);
            if (event != null) {
                discoveredFence.setState(1);
                NotificationSender notificationSender = new NotificationSender(this.context);
                notificationSender.sendFenceNotification(1, discoveredFence, event);
                event.markShown(this.context, now);
                discoveredFence.shouldTrigger(EventType.ENTER_EVENT, event);
            }
            FenceList list = FenceList.getInstance(this.context);
            // updateFence copies the stored fence's state onto discoveredFence. It stores nothing
            // when the id is not already in the list.
            list.updateFence(discoveredFence);
            // Run after the list update so the BLE scan decision sees the new fence.
            ProximityService.getInstance().updateBleScanState();
        }
    }
}
