// Stand-in for the Rover SDK's inbox Message (io.rover, not served): whether it has been read.
package io.rover.model;

public class Message {

    private boolean read;

    public boolean isRead() {
        return read;
    }
}
