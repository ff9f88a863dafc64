/*
 * Hands the GeofenceServerRunner to a newly created single-thread executor each time run is
 * called.
 */
package com.rennetec.library;

import java.util.concurrent.Executors;

class ExecutorTask implements Runnable {
    final GeofenceServerRunner client;

    ExecutorTask(GeofenceServerRunner client) { this.client = client;}

    @Override
    public void run() {
        Executors.newSingleThreadExecutor().execute(client);
    }
}
