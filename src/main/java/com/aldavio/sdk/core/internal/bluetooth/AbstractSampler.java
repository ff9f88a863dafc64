package com.aldavio.sdk.core.internal.bluetooth;

/**
 * A class responsible for sampling bluetooth
 *
 */
public abstract class AbstractSampler extends Thread  {

    /**
     * @return Whether or not the sampler is listening
     */
    public abstract boolean isListening();

    /**
     * Start listening for bluetooth beacons
     */
    public abstract void startListening();

    /**
     * Stop listening for bluetooth beacons
     */
    public abstract void stopListening();

    /**
     * Stop listening and end the sampling thread
     */
    public abstract void destroy();

}
