package com.rennetec.library;

// Looks a newly seen wifi network up on the manager server (its events and settings). A network the server knows
// is entered: its enter event is notified and the transition tracked.
public class WifiConnectTask implements Runnable {
    final ProximityService service;
    private final WifiNetwork network;

    public WifiConnectTask(ProximityService service, WifiNetwork network) {
        this.service = service;
        this.network = network;
    }

    @Override
    public void run() {
        WifiNetwork result = new ServerAdapter(service.context).wifiNetworkDiscovery(network);
        if (result == null) {
            return;
        }
        long now = System.currentTimeMillis();
        result.setFirstSeenTime(now);
        if (result.getLastEventType() == 1) {
            result.setState(WifiNetwork.ENTERED);
            result.setLastStateTime(now);
            result.reset();
            result.setDuration(now);
            Event event = result.createEvent(service.context, EventType.ENTER_EVENT);
            if (event != null) {
                service.getEventStore(service.context).sendWifiNotification(1, result, event);
                event.markShown(service.context, now);
                result.shouldTrigger(EventType.ENTER_EVENT, event);
            }
            service.trackingRunner.onTransition(service.context, result, TriggerType.swWifiEnter);
        }
        WifiNetworkList.getInstance(service.context).updateNetwork(result);
    }
}
