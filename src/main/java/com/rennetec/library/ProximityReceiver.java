/*
 * Receives the broadcasts registered by ProximityService and turns Wi-Fi scans and connection
 * changes into enter, dwell, exit, connect and disconnect events for the networks stored in
 * WifiNetworkList. onReceive dispatches first on the "command" extra and then on the action. For
 * scan results it runs checkExitedNetworks and then processScanResults, which calls
 * processWifiNetwork for each in-range result. For network-state changes it compares the connected
 * SSID with the one stored in WifiNetworkList. Each transition follows the same order: set state
 * and time, create the event, send and mark the notification, save the network, then call
 * trackingRunner.onTransition.
 */
package com.rennetec.library;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

class ProximityReceiver extends BroadcastReceiver {

    /**
     * Owning service whose shared fields this receiver reads, such as the scan and connection
     * states, and writes, such as lastScanResultTime.
     */
    final ProximityService service;

    ProximityReceiver(ProximityService service) {
        this.service = service;
    }


    /**
     * Advances the stored network whose id equals the scanned SSID, and ignores SSIDs with no
     * stored network. A network with scanning already enabled only gets a new timestamp. A stale
     * one is switched to scan-enabled and handed to a WifiConnectTask thread. The state switch
     * runs only when neither case applies.
     */
    private void processWifiNetwork(String network, ArrayList<WifiNetwork> fences) {

        WifiNetwork theFence = findNetworkBySsid(network, fences);

        if (theFence != null) {
            if (theFence.isScanEnabled()) {
                long timestamp;
                // Restarting here stamps the network with a time taken now, not the one taken when
                // the broadcast arrived.
                service.timeSource.restart();
                timestamp = service.timeSource.getStartTime();
                theFence.setLastStateTime( timestamp);
                WifiNetworkList.getInstance( service.context ).updateNetwork( theFence );
                return;
            }

            if (theFence.isStale()) {
                long timestamp;
                theFence.setScanEnabled( true );
                // There is no restart on this path, so the stored time is the one taken when
                // onReceive restarted the clock for this broadcast.
                timestamp = service.timeSource.getStartTime();
                theFence.setLastStateTime( timestamp);
                WifiNetworkList.getInstance( service.context ).updateNetwork( theFence );
                // The connect work runs on its own thread, so the receiver returns without waiting
                // for it.
                WifiConnectTask wifiConnect = new WifiConnectTask( service, theFence );
                Thread thread = new Thread( wifiConnect );
                thread.start();
                return;
            }

            switch (theFence.getState()) {
                // State 3 is set by the exit path in checkExitedNetworks. Seeing the network in
                // range again re-enters it: state 1, a new state time, reset, duration start, an
                // ENTER event and a swWifiEnter transition.
                case 3: {
                    theFence.setState(1);
                    long timestamp = service.timeSource.getStartTime();
                    theFence.setLastStateTime( timestamp );
                    theFence.reset();
                    theFence.setDuration( service.timeSource.getStartTime() );

                    Event event = theFence.createEvent(service.context, EventType.ENTER_EVENT);
                    if (event != null) {
                        NotificationSender eventDispatcher = service.getEventStore( service.context );
                        eventDispatcher.sendWifiNotification(2, theFence, event);
                        event.markShown( service.context, service.timeSource.getStartTime() );
                        theFence.shouldTrigger(EventType.ENTER_EVENT, event);
                    }

                    WifiNetworkList wifiList = WifiNetworkList.getInstance( service.context );
                    wifiList.updateNetwork( theFence );

                    service.trackingRunner.onTransition(service.context, theFence, TriggerType.swWifiEnter);

                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(service.context, "ProximitySDK", "(RE)Entered Wifi Network " + theFence.getNetworkId());
                    }
                    break;
                }

                case 1: {
                    // The dwell time is in seconds and compared in milliseconds. With a dwell time
                    // of 60, dwell fires only when more than 60000 ms have passed since
                    // lastStateTime. Moving to state 2 keeps this branch from firing again on
                    // later scans.
                    if ((service.timeSource.getStartTime() - theFence.getLastStateTime()) > (theFence.getDwellTime() * 1000L)) {
                        theFence.setState(2);
                        theFence.setLastStateTime( service.timeSource.getStartTime() );
                        Event event = theFence.createEvent(service.context, EventType.DWELL_EVENT);
                        if (event != null) {
                            NotificationSender eventDispatcher = service.getEventStore( service.context );
                            eventDispatcher.sendWifiNotification(2, theFence, event);
                            event.markShown( service.context, service.timeSource.getStartTime() );
                            theFence.shouldTrigger(EventType.DWELL_EVENT, event);
                        }

                        WifiNetworkList wifiList = WifiNetworkList.getInstance( service.context );
                        wifiList.updateNetwork( theFence );
                        service.trackingRunner.onTransition(service.context, theFence, TriggerType.swWifiDwell);

                        if (ProximitySettings.debugLogging) {
                            Logger.logInfo(service.context, "ProximitySDK", "Dwelled Wifi Network " + theFence.getNetworkId());
                        }
                    }
                    break;
                }

                case 0: {
                    // In state 0 the last event type decides the outcome: -1 starts a connect task
                    // as in the stale case, 1 may configure the network, and any other value does
                    // nothing.
                    int lastEventType = theFence.getLastEventType();

                    switch (lastEventType) {
                        case -1: {
                            theFence.setScanEnabled( true );
                            WifiNetworkList.getInstance( service.context ).updateNetwork( theFence );
                            WifiConnectTask wifiConnect = new WifiConnectTask( service, theFence );
                            Thread thread = new Thread( wifiConnect );
                            thread.start();
                            break;
                        }

                        case 1:
                            if (ProximitySettings.debugLogging) {
                                Logger.logInfo(service.context, "ProximitySDK", "Entered Wifi Network " + theFence.getNetworkId());
                            }

                            String ssid = WifiNetworkList.getInstance( service.context ).getSsid();

                            // No configuration is offered while the device is already on this
                            // SSID. Returning here skips the outer breaks, which changes nothing
                            // because no code follows the switch.
                            if (ssid != null && network.equals(ssid)) {
                                if (ProximitySettings.debugLogging) {
                                    Logger.logInfo(service.context, "ProximitySDK", "Already Connected to Wifi Network " + WifiNetworkList.getInstance( service.context ).getSsid());
                                }
                                return;
                            } else {
                                int enterRSSI = theFence.getEnterRssi();
                                // Only a positive enter RSSI leads to configureWifiNetwork. Zero
                                // or negative values reach the break with no action.
                                if (enterRSSI > 0) {
                                    if (ProximitySettings.debugLogging) {
                                        Logger.logInfo(service.context, "ProximitySDK", "Offer to connect to Wifi Network " + network);
                                    }

                                    service.configureWifiNetwork( theFence );
                                    if (ProximitySettings.debugLogging) {
                                        Logger.logInfo(service.context, "ProximitySDK", "Skipping offer and auto-connecting to Wifi Network " + network);
                                    }
                                    break;
                                }
                            }
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles each scan result inside the service's near range: it advances the matching stored
     * network and publishes a BeaconReading built from the result and the current location. A
     * batch arriving less than 500 ms after the last handled one is dropped. For example, with a
     * handled batch at 10000, a batch at 10300 is skipped and one at 10600 is processed.
     */
    private void processScanResults(List<ScanResult> results, ArrayList<WifiNetwork> fences) {
        long now = service.timeSource.getStartTime();

        if ((now - service.lastScanResultTime) < 500L) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(service.context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION - skipping too soon");
            }

        } else if (results != null && results.size() > 0) {
            // The time is stored only when a non-empty list is handled, so null or empty batches
            // don't move the 500 ms window.
            service.lastScanResultTime = service.timeSource.getStartTime();

            for (ScanResult result : results) {
                // A result outside near range neither advances network state nor produces a
                // reading.
                if (!service.isWithinNearRange( result.level )) {
                    continue;
                }

                // Asking for five levels makes calculateSignalLevel map the RSSI onto 0 to 4.
                int signalLevel = WifiManager.calculateSignalLevel( result.level, 5 );
                String name = result.SSID;
                String macAddress = result.BSSID;
                processWifiNetwork( name, fences);

                BeaconReading reading = new BeaconReading(name, macAddress, "");
                reading.setTxPower( result.level );
                reading.setFloor( result.frequency );
                reading.setLabel( result.toString() );
                // Location fields are filled only when the service has a current location, and the
                // reading is published in either case.
                Location location = service.currentLocation();
                if (location != null) {
                    reading.setLongitude( location.getLatitude() );
                    reading.setLatitude( location.getLongitude() );
                    reading.setTimestamp( location.getTime() );
                    reading.setAccuracy( location.getAccuracy() );
                    if (location.hasAltitude()) {
                        reading.setAltitude( location.getAltitude() );
                    }
                    if (location.hasSpeed()) {
                        reading.setHeading( location.getSpeed() );
                    }
                    if (location.hasBearing()) {
                        reading.setSpeed( location.getBearing() );
                    }
                }

                reading.setLastSeen(service.timeSource.getStartTime());
                reading.setBatteryLevel(signalLevel);

                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(service.context, "ProximitySDK", "BSSID " + macAddress + " SSID " + name + " accuracy " + signalLevel + " - " + result.level);
                }

                this.service.publishWifiReading( reading );
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive match of the SSID against getNetworkId. It returns
     * the first match, or null when no network matches.
     */
    private WifiNetwork findNetworkBySsid(String ssid, ArrayList<WifiNetwork> networks) {
        for (WifiNetwork network : networks) {
            if (ssid.equals(network.getNetworkId())) {
                return network;
            }
        }
        return null;
    }

    /**
     * Fires an exit for each stored network in state 1 or 2 when no scan result with the same SSID
     * is within hover range. A network that is still listed but has a weaker level counts as gone,
     * so the hover range is the exit threshold, while the near range gates entering in
     * processScanResults. Networks in any other state are skipped.
     */
    private void checkExitedNetworks(List<ScanResult> results, ArrayList<WifiNetwork> networks) {
        for (WifiNetwork oldFence : networks) {
            switch (oldFence.getState()) {
                case 1:
                case 2:
                    boolean found = false;

                    // Check if it is still in the scan results list
                    for (ScanResult result : results) {
                        String networkName = result.SSID;

                        // if yes, then check the rssi value
                        if (networkName.equals( oldFence.getNetworkId() )) {
                            if (service.isWithinHoverRange( result.level )) {
                                // still in range, reject the exit.
                                found = true;
                            }
                        }
                    }

                    // it is gone. fire an exit event
                    if (!found) {
                        // The outer switch lets only states 1 and 2 reach this point, and nothing
                        // in between changes the state, so the default branch is only logging.
                        switch (oldFence.getState()) {
                            case 2:
                            case 1:
                                // State 3 is what processWifiNetwork later turns back into an
                                // enter when the network reappears in near range.
                                oldFence.setState(3);
                                oldFence.setLastStateTime( service.timeSource.getStartTime() );

                                Event event = oldFence.createEvent(service.context, EventType.EXIT_EVENT);
                                if (event != null) {
                                    NotificationSender eventDispatcher = service.getEventStore( service.context );
                                    eventDispatcher.sendWifiNotification(3, oldFence, event);
                                    event.markShown( service.context, service.timeSource.getStartTime() );
                                    oldFence.shouldTrigger(EventType.EXIT_EVENT, event);
                                }

                                WifiNetworkList wifiList = WifiNetworkList.getInstance( service.context );
                                wifiList.updateNetwork( oldFence );

                                if (ProximitySettings.debugLogging) {
                                    Logger.logInfo(service.context, "ProximitySDK", "queueing wifi exit transition for " + oldFence.getNetworkId() + " for visit " + oldFence.getVisitID());
                                }

                                service.trackingRunner.onTransition( service.context, oldFence, TriggerType.swWifiExit );
                                break;

                            default:
                                if (ProximitySettings.debugLogging) {
                                    Logger.logInfo(service.context, "ProximitySDK", "Exiting wifi " + oldFence.getNetworkId() + " but state is not entered or dwelled: " + oldFence.getState());
                                }
                                break;
                        }

                        // This line is logged for every network judged gone, including when the
                        // default branch ran.
                        if (ProximitySettings.debugLogging) {
                            Logger.logInfo( service.context, "ProximitySDK", "Exiting Wifi Network " + oldFence.getNetworkId() );
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The command extra is checked before the action, so an intent carrying "bootstrap" or "stop"
     * returns before any action handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // When this flag is set, delivery blocks until a debugger attaches.
        if (ProximitySettings.waitForDebugger) {
            Debug.waitForDebugger();
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "ProximityService BroadcastReceiver OnReceive");
        }

        String action = intent.getAction();
        String cmd = intent.getStringExtra("command");

        if ("bootstrap".equals(cmd)) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "Bootstrap Command received");
            }
            return;
        }

        if ("stop".equals(cmd)) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "Stop Command received");
            }

            // Passing lastStartId means stopSelf(int) stops the service only if no newer start
            // request has arrived since.
            service.stopSelf( service.lastStartId );
            return;
        }

        if ("com.smartwhere.proximity.permissionRequestResult".equalsIgnoreCase(action)) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "com.smartwhere.proximity.permissionRequestResult received");
            }

            // The result is forwarded only when a listener is registered and the extra is present;
            // otherwise the broadcast has no effect.
            if (service.permissionListener != null && intent.hasExtra("com.smartwhere.proximity.permissionRequestResult")) {
                service.permissionListener.onPermissionResult( intent.getStringExtra("com.smartwhere.proximity.permissionRequestResult") );
            }
            return;
        }

        // Battery changes are received but only logged.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "ACTION_BATTERY_CHANGED intent received");
            }

            return;

        } else if (android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Restarted once per broadcast, so the 500 ms throttle and most time reads for this
            // batch start from its arrival.
            service.timeSource.restart();

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION received");
            }

            /**
             * For Wifi network fences.
             */
            if (service.wifiManager != null) {
                // Results are read only while wifiScanState is 0 and fine location permission is
                // granted. Otherwise the batch is ignored, but updateBleScanState still runs
                // below.
                if (service.wifiScanState == 0) {
                    if (ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        List<ScanResult> results = service.wifiManager.getScanResults();
                        if (ProximitySettings.debugLogging) {
                            Logger.logInfo(context, "ProximitySDK", "SCAN_RESULTS_AVAILABLE_ACTION: " + results.toString());
                        }

                        ArrayList<WifiNetwork> fences = WifiNetworkList.getInstance(context).getNetworks();

                        if (results != null && fences != null) {
                            // Exits are checked first, so a network set to state 3 here can be
                            // re-entered by processScanResults in the same batch if its result
                            // passes the near-range check.
                            checkExitedNetworks(results, fences);
                            processScanResults(results, fences);
                        }
                    }
                }
            }

            // Runs for every scan-result broadcast, whether or not the results were read.
            service.updateBleScanState();
            return;

        } else if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // Connection changes are handled only while wifiConnectionState is 0 and fine location
            // permission is granted.
            if (service.wifiConnectionState == 0) {
                if (ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED) {

                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(context, "ProximitySDK", "NETWORK_STATE_CHANGED_ACTION received");
                    }

                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (netInfo == null) {
                            return;
                        }

                        if (netInfo.isConnected()) {
                            String name = netInfo.getTypeName();
                            // Only a connected network reaches this check. A type other than WIFI
                            // is treated as leaving the stored Wi-Fi network, and a broadcast
                            // whose network is not connected changes nothing.
                            if (name != null && name.equals("WIFI")) {
                                WifiInfo wifiInfo = service.wifiManager.getConnectionInfo();
                                if (wifiInfo != null) {
                                    // WifiInfo can return the SSID wrapped in double quotes.
                                    // Stripping them makes it comparable with the stored SSID and
                                    // the network ids.
                                    String netName = wifiInfo.getSSID().replace("\"", "");
                                    // Moving from one stored SSID to another sends the old
                                    // network's disconnect before the new network's connect below.
                                    if (WifiNetworkList.getInstance( context ).getSsid() != null) {
                                        if (!netName.equals(WifiNetworkList.getInstance( context ).getSsid())) {
                                            WifiNetwork oldFence = WifiNetworkList.getInstance( context ).getNetworkBySsid(WifiNetworkList.getInstance( context ).getSsid());
                                            if (oldFence != null) {
                                                Event event = oldFence.createEvent(context, EventType.DISCONNECT_EVENT);
                                                if (event != null) {
                                                    NotificationSender eventDispatcher = service.getEventStore( context );
                                                    eventDispatcher.sendWifiNotification(5, oldFence, event);
                                                    event.markShown( context, service.timeSource.getStartTime() );
                                                    oldFence.shouldTrigger(EventType.DISCONNECT_EVENT, event);
                                                }

                                                WifiNetworkList wifiList = WifiNetworkList.getInstance( context );
                                                wifiList.updateNetwork( oldFence );
                                                service.trackingRunner.onTransition( context, oldFence, TriggerType.swWifiDisconnect );
                                            }
                                        }
                                    }

                                    // This is also true when no SSID is stored, so the first
                                    // connection after the SSID is cleared produces a connect
                                    // event. Reconnecting to the same SSID produces none.
                                    if (!netName.equals(WifiNetworkList.getInstance( context ).getSsid())) {
                                        WifiNetworkList.getInstance( context ).setSsid( netName );
                                        WifiNetwork newFence = WifiNetworkList.getInstance( context ).getNetworkBySsid(netName);
                                        if (newFence != null) {
                                            Event event = newFence.createEvent(context, EventType.CONNECT_EVENT);
                                            if (event != null) {
                                                NotificationSender eventDispatcher = service.getEventStore( context );
                                                eventDispatcher.sendWifiNotification(4, newFence, event);
                                                event.markShown( context, service.timeSource.getStartTime() );
                                                newFence.shouldTrigger(EventType.CONNECT_EVENT, event);
                                            }

                                            WifiNetworkList wifiList = WifiNetworkList.getInstance( context );
                                            wifiList.updateNetwork( newFence );
                                            service.trackingRunner.onTransition( context, newFence, TriggerType.swWifiConnect );
                                        }
                                    }

                                    if (ProximitySettings.debugLogging) {
                                        Logger.logInfo( context, "ProximitySDK", "Connected to Wifi Network " + wifiInfo.getSSID() );
                                    }

                                    // The BSSID is taken from the intent's "bssid" extra, not from
                                    // WifiInfo.
                                    WifiNetworkList.getInstance( context ).setBssid( intent.getStringExtra("bssid") );

                                } else {
                                    if (ProximitySettings.debugLogging) {
                                        Logger.logError( context, "ProximitySDK", "wifiInfo is null" );
                                    }
                                }

                            } else {
                                if (WifiNetworkList.getInstance( context ).getSsid() != null) {
                                    WifiNetwork oldFence = WifiNetworkList.getInstance( context ).getNetworkBySsid( WifiNetworkList.getInstance( context ).getSsid() );
                                    if (oldFence != null) {
                                        Event event = oldFence.createEvent(context, EventType.DISCONNECT_EVENT);
                                        if (event != null) {
                                            NotificationSender eventDispatcher = service.getEventStore( context );
                                            eventDispatcher.sendWifiNotification(5, oldFence, event);
                                            event.markShown( context, service.timeSource.getStartTime() );
                                            oldFence.shouldTrigger(EventType.DISCONNECT_EVENT, event);
                                        }

                                        WifiNetworkList wifiList = WifiNetworkList.getInstance( context );
                                        wifiList.updateNetwork( oldFence );
                                        service.trackingRunner.onTransition( context, oldFence, TriggerType.swWifiDisconnect );
                                    }
                                }

                                // SSID and BSSID are cleared whether or not a stored SSID or
                                // matching network existed, so the next Wi-Fi connection counts as
                                // new.
                                WifiNetworkList.getInstance( context ).setSsid( null );
                                WifiNetworkList.getInstance( context ).setBssid( null );
                            }
                        }
                    }
                }
            }
        }
    }
}
