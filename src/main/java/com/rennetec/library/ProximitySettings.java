package com.rennetec.library;

// Singleton
public class ProximitySettings extends ProximityConfig {

    protected ProximitySettings() {
    }

    protected static ProximitySettings instance;

    public static ProximitySettings getInstance() {
        if (instance == null) {
            synchronized(configLock) {
                if (instance == null) {
                    instance = new ProximitySettings();
                    managerHost = "manager.examplevendor.example";
                    managerName = "examplevendor";
                    domain = "shortlink.example";
                    managerUrl = "https://"+managerHost+"/";
                    managerApiUrl = "https://manager_api.examplevendor.example/";
                    managerBaseUrl = "https://"+managerHost;
                }
            }
        }
        return instance;
    }
}
