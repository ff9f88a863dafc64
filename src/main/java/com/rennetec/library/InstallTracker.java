package com.rennetec.library;

// Tracks the first start after an install or update
public class InstallTracker implements Runnable {
    final ProximityService service;

    public InstallTracker(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new ServerAdapter(service.context).trackReferrer(null);
    }
}
