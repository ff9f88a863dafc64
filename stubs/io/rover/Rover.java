// Stand-in for the Rover SDK's Rover (io.rover, not served): a plain stand-in for the Rover inbox and its pushes,
// with no network. A push is Rover's when its data carry a "_rover" entry; handling one does nothing here, and
// the inbox it reloads is empty.
package io.rover;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import io.rover.model.Message;

public class Rover {

    public interface OnInboxReloadListener {
        void onSuccess(List<Message> messages);

        void onFailure();
    }

    public static boolean isRoverMessage(RemoteMessage message) {
        return message.getData().containsKey("_rover");
    }

    public static void handleRemoteMessage(RemoteMessage message) {
    }

    public static void reloadInbox(OnInboxReloadListener listener) {
        listener.onSuccess(Collections.<Message>emptyList());
    }
}
