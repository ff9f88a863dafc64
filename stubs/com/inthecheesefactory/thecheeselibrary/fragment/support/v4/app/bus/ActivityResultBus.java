// Stand-in for the cheese library's ActivityResultBus (inthecheesefactory, not served): the bus activities post
// their results on; it hands each one, on the main thread, to the fragments registered (StatedFragment, while
// started), as the results of the pickers and cameras those fragments start through their activity.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityResultBus {

    /** what receives the results posted */
    public interface Receiver {
        void onActivityResultReceived(ActivityResultEvent event);
    }

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();
    private final List<Receiver> receivers = new CopyOnWriteArrayList<>();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void register(Receiver receiver) {
        receivers.add(receiver);
    }

    public void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void postQueue(final Object event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Receiver receiver : receivers)
                receiver.onActivityResultReceived((ActivityResultEvent) event);
        });
    }
}
