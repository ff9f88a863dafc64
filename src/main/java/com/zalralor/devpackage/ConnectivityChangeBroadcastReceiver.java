/*
 * Watches connectivity broadcasts and, on each real change of network state, passes the new state
 * to the bound media streamer and shows a toast when the network goes down. Repeated broadcasts
 * with the same state do nothing.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectivityChangeBroadcastReceiver.class.getName();

    /**
     * Shared last known state; null until the first broadcast, so that first broadcast always
     * counts as a change.
     */
    public static Boolean netwrokStateUp;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean networkStateUpNow = Utils.isNetworkUp();

            if (netwrokStateUp == null || networkStateUpNow != netwrokStateUp) {
                // The state is recorded even when no streamer is bound, so a change seen then is
                // not forwarded later.
                netwrokStateUp = networkStateUpNow;

                if (MediaPlayerTask.isMediaStreamerBound()) {
                    MediaPlayerTask.getMediaStreamer().broadcastNetorkConnectionChanged(netwrokStateUp);
                    if (!netwrokStateUp) {
                        MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is logged and swallowed so the receiver never throws.
            L.e(TAG, "", e);
        }
    }
}
