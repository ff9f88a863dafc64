// Stand-in for the cheese library's StatedFragment (inthecheesefactory, not served): a support Fragment that,
// while started, receives the activity results its activity posts on the ActivityResultBus as onActivityResult.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import androidx.fragment.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

public class StatedFragment extends Fragment implements ActivityResultBus.Receiver {

    @Override
    public void onStart() {
        super.onStart();
        ActivityResultBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        ActivityResultBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }
}
