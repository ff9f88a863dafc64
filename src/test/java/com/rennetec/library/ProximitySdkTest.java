package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.HashMap;

import proximityserver.ProximityManagerServer;

@RunWith(RobolectricTestRunner.class)
public class ProximitySdkTest {
    private ProximityManagerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ProximityManagerServer(ProximityManagerServer.loadData(new File("stubs/proximityserver/manager-data.json")));
        // the tests' own SSL settings trust the stand-in's certificate
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ProximityManagerServer.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        resetSingletons();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void resetSingletons() {
        ProximitySettings.instance = null;
        ProximityConfig.clientId = "";
        ProximityConfig.clientSecret = "";
        ProximityConfig.accountId = "";
        ProximitySettings.applicationId = "";
        ConfigurationHandler.instance = null;
        BeaconList.instance = null;
        FenceList.instance = null;
        WifiNetworkList.instance = null;
    }

    /** What an app hands to ProximityControl.configureService. */
    private HashMap<String, String> appConfiguration() {
        HashMap<String, String> map = new HashMap<>();
        map.put("API_KEY", "client-1");
        map.put("API_SECRET", "secret-1");
        map.put("ACCOUNT_ID", "acct-1");
        map.put("APPLICATION_ID", "app-1");
        map.put("HTTPS_SERVER", server.url());
        return map;
    }

    private ServiceController<ProximityService> startService() {
        ProximityControl.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void configuredServiceStartsAndStops() {
        ProximityControl.configureService(app, appConfiguration());
        ServiceController<ProximityService> controller = startService();
        ProximityService service = controller.get();

        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals("client-1", ProximitySettings.clientId);
        assertEquals("127.0.0.1", ProximitySettings.serverHost);
        assertEquals(server.url(), ProximitySettings.managerUrl);

        ProximityControl.stopService(app);
        assertEquals(ProximityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void missingCredentialsStopTheService() {
        HashMap<String, String> map = appConfiguration();
        map.remove("ACCOUNT_ID");
        ProximityControl.configureService(app, map);
        ProximityService service = startService().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
