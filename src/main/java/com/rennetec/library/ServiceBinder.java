package com.rennetec.library;

import android.os.Binder;

// Binds a client of the same process to the running ProximityService
public class ServiceBinder extends Binder {
    private final ProximityService service;

    public ServiceBinder(ProximityService service) {
        this.service = service;
    }

    public ProximityService getService() {
        return service;
    }
}
