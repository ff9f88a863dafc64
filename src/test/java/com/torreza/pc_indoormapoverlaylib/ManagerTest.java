package com.torreza.pc_indoormapoverlaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.RuntimeEnvironment;

import directions.DirectionsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The indoor map library run as an app runs it: Manager on MapImplIndoor and IndoorMap, a hand-made venue. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private IndoorMap map;
    private Manager manager;
    private final List<Integer> levelsLoaded = new ArrayList<>();
    private Manager.Location longPressed;
    private Mathe.MapPoint shortClicked;
    private DirectionsServer directions;

    private static Mathe.MapPoint mp(double lng, double lat) {
        final Mathe.MapPoint p = new Mathe.MapPoint(0);
        Mathe.MapPointFromLatLng(lat, lng, p);
        return p;
    }

    // the library's caller hands in the venue's folder
    private static AbstractFolder folder(final File dir) {
        return new AbstractFolder() {
            @Override
            public AbstractFile[] listFiles() {
                final String[] names = dir.list();
                final AbstractFile[] rc = new AbstractFile[names.length];
                for (int i = 0; i < names.length; ++i) rc[i] = file(names[i]);
                return rc;
            }

            @Override
            public AbstractFile file(final String name) {
                return new AbstractFile() {
                    @Override
                    public String getName() { return name; }

                    @Override
                    public InputStream getInputStream() {
                        try {
                            return new FileInputStream(new File(dir, name));
                        } catch (IOException e) {
                            return null;
                        }
                    }
                };
            }
        };
    }

    private final Manager.Delegate delegate = new Manager.Delegate() {
        public FeatureOptions getFeatureOptions(String mapLayer, Map<String, String> props) {
            return mapLayer.equals("Units") ? new FeatureOptions(true, 10) : null;
        }

        public IconOptions getIconOptions(String mapLayer, Map<String, String> props) {
            return mapLayer.equals("Units") ? new IconOptions(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 5, 19, 25) : null;
        }

        public String getInstruction(Manager.Location location) {
            return "Arrive at " + manager.propsForFeature(location.m_featureIndex).get("NAME");
        }

        public String getInstruction(List<Manager.FeatureParams> features, int ordinal) {
            return features == null ? "Go to level " + ordinal : "Take the " + features.get(0).m_props.get("NAME") + " to level " + ordinal;
        }

        public Manager.PinInfo getPinInfo(int pinColor) {
            return new Manager.PinInfo(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), 0, -15, 10, 0);
        }

        public IndoorPolygonOptions getPolygonOptions(String mapLayer, Map<String, String> props) {
            return mapLayer.equals("Zones") ? null : new IndoorPolygonOptions().fillColor(0xFFEEEEEE);
        }

        public IndoorPolylineOptions getPolylineOptions(String mapLayer, Map<String, String> props) {
            return new IndoorPolylineOptions().color(Color.BLUE).width(3);
        }

        public TextOptions getTextOptions(String mapLayer, Map<String, String> props) {
            return new TextOptions(14, Color.BLACK, 1, -1, 200, Color.WHITE, 4, 2, null);
        }

        public boolean isPointInsideVenue(Manager.Location location, boolean isDestination, boolean basedOnVisualDebug) {
            return manager.isPointInsideVenue(location.m_coord3D.m_coordinate);
        }

        public void onLevelLoaded(int ordinal) { levelsLoaded.add(ordinal); }

        public void onLongPress(Manager.Location location) { longPressed = location; }

        public void onShortClick(Mathe.MapPoint point) { shortClicked = point; }
    };

    private static void waitFor(boolean[] done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("callback", done[0]);
    }

    // what a frame does to the map view
    private void layOut() {
        map.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 800, 800);
    }

    @Before
    public void setUp() throws Exception {
        map = new IndoorMap(RuntimeEnvironment.getApplication(), 1f);
        layOut();
        manager = new Manager(new MapImplIndoor(map));
        manager.m_delegate = delegate;
        final Map<String, String[]> titles = new HashMap<>();
        titles.put("Units", new String[] {"NAME", "CATEGORY"});
        final File dir = new File(getClass().getResource("/torreza/venue/Routes.json").toURI()).getParentFile();
        final boolean[] done = {false};
        manager.initializeAsync(folder(dir), titles, 0, new Manager.InitializationCallback() {
            public void onIndoorMapManagerInitialized() { done[0] = true; }
        });
        waitFor(done);
    }

    @After
    public void tearDown() {
        System.clearProperty(GoogleNavigation.DIRECTIONS_URL_PROPERTY);
        if (directions != null) directions.stop();
    }

    private int feature(String name) {
        return manager.getFeatureNames().get(name).get(0);
    }

    private Manager.RouteResult[] route(Manager.Location from, Manager.Location to) throws InterruptedException {
        final boolean[] done = {false};
        final Manager.RouteResult[][] rc = {null};
        manager.calcRoute(from, to, new Manager.CalcRouteCallback() {
            public void onIndoorMapManagerRouteCalculated(Manager.RouteResult[] results) {
                rc[0] = results;
                done[0] = true;
            }
        });
        waitFor(done);
        return rc[0];
    }

    private int[] overlays(int layer, Class<?> type) {
        final int[] visibleHidden = new int[2];
        final List<MyOverlay> list = map.m_layers.get(layer);
        if (list != null) {
            for (MyOverlay o : list) if (type.isInstance(o)) ++visibleHidden[o.isVisible() ? 0 : 1];
        }
        return visibleHidden;
    }

    private int viewsOf(Class<?> type) {
        int n = 0;
        for (int i = 0; i < map.getChildCount(); ++i) if (type.isInstance(map.getChildAt(i))) ++n;
        return n;
    }

    private int iconVisibility(String name) {
        return map.m_annotations.get(((MarkerMyMarker) manager.getMarker(feature(name), true)).m_marker).getVisibility();
    }

    @Test
    public void loadsVenueFromFolder() {
        assertEquals(Arrays.asList(0, 1), manager.getLevelOrdinals());
        assertTrue(manager.getFeatureNames().keySet().containsAll(Arrays.asList("Coffee Corner", "Espresso Bar", "Stairs", "Tea House", "Book Nook")));
        assertEquals("cafe", manager.propsForFeature(feature("Tea House")).get("CATEGORY"));
        assertTrue(manager.isPointInsideVenue(mp(-0.0998, 51.50015)));
        assertFalse(manager.isPointInsideVenue(mp(-0.1005, 51.50015)));
        // the map was fitted to the venue's bounds
        final IndoorCameraPosition cp = map.getCameraPosition();
        assertEquals(51.50015, cp.target.latitude, 1e-6);
        assertEquals(-0.0998, cp.target.longitude, 1e-6);
    }

    @Test
    public void showsFloorByLevelOfDetail() {
        map.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(51.50015, -0.0998), 18, 0, 0), false);
        manager.showOrdinal(0);
        layOut();
        assertEquals(Collections.singletonList(0), levelsLoaded);
        // level, venue, Coffee Corner's plain outline, Espresso Bar, Stairs; its two detailed parts hidden
        assertEquals(5, overlays(0, Polygon.class)[0]);
        assertEquals(2, overlays(0, Polygon.class)[1]);
        assertEquals(1, overlays(0, Polyline.class)[0]);
        assertEquals(View.GONE, iconVisibility("Coffee Corner"));
        assertEquals(feature("Coffee Corner"), manager.featureAt(mp(-0.09996, 51.50006), 0, map.getZoom()));

        map.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(51.50015, -0.0998), 20, 0, 0), false);
        assertEquals(6, overlays(0, Polygon.class)[0]);
        assertEquals(1, overlays(0, Polygon.class)[1]);
        assertEquals(View.VISIBLE, iconVisibility("Coffee Corner"));
        assertEquals(-1, manager.featureAt(mp(-0.09996, 51.50006), 0, map.getZoom()));

        manager.showOrdinal(1);
        assertEquals(Arrays.asList(0, 1), levelsLoaded);
        assertEquals(0, overlays(0, Polyline.class)[0]);
        assertNotNull(manager.getMarker(feature("Tea House"), false));
        assertNull(manager.getMarker(feature("Coffee Corner"), false));
    }

    @Test
    public void hitTestsLongPressAndShortClick() {
        manager.showOrdinal(0);
        map.setCameraPosition(new IndoorCameraPosition(new Mathe.IndoorLatLng(51.50003, -0.09996), 20, 0, 0), false);
        final long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 400, 400, 0));
        assertEquals("Coffee Corner", manager.propsForFeature(longPressed.m_featureIndex).get("NAME"));
        assertNull(shortClicked);

        final long t2 = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, 500, 400, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, 500, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        final Mathe.MapPoint target = mp(-0.09996, 51.50003);
        assertEquals(target.x + 100 / Mathe.Zoom2Scale_(20, 1f), shortClicked.x, 0.01);
        assertEquals(target.y, shortClicked.y, 0.01);
    }

    @Test
    public void searchesByNameKeywordAndCategory() {
        final List<String> names = new ArrayList<>();
        for (Manager.FeatureDesc d : manager.search("espresso", "CATEGORY", null)) names.add(d.m_name);
        // "Espresso Bar" by name; the cafes by the keyword of their category
        assertEquals(Arrays.asList("Coffee Corner", "Espresso Bar", "Tea House"), names);
        assertEquals("Book Nook", manager.search("novel", "CATEGORY", null).get(0).m_name);
        assertEquals(1, manager.search("NOOK", "CATEGORY", null).size());
        assertNull(manager.search("n", "CATEGORY", null));
    }

    @Test
    public void searchNearAPlaceListsItsZoneFirst() {
        // in the West zone, nearer to the East zone's Espresso Bar than to Coffee Corner
        final Coordinate3D here = new Coordinate3D(mp(-0.09981, 51.50006), 0);
        final List<String> names = new ArrayList<>();
        for (Manager.FeatureDesc d : manager.search("espresso", "CATEGORY", here)) names.add(d.m_name);
        assertEquals(Arrays.asList("Coffee Corner", "Espresso Bar", "Tea House"), names);
    }

    @Test
    public void routesAcrossLevelsWithSteps() throws Exception {
        final Manager.RouteResult[] rc = route(new Manager.Location(manager, feature("Coffee Corner"), null, null, null),
                new Manager.Location(manager, feature("Tea House"), null, null, null));
        assertEquals(1, rc.length);
        final Manager.RouteResult r = rc[0];
        assertTrue(r.m_isIndoor);
        final List<Integer> ordinals = new ArrayList<>();
        for (Coordinate3D c : r.m_lines) ordinals.add(c.m_ordinal);
        assertEquals(Arrays.asList(0, 0, 1, 1), ordinals);
        assertEquals("Take the Stairs to level 1", r.m_steps.get(0).m_instructions);
        assertEquals(0, r.m_steps.get(0).m_ordinal);
        assertEquals("Arrive at Tea House", r.m_steps.get(1).m_instructions);
        assertEquals(2, r.m_steps.size());
        assertTrue(r.m_length > 20 && r.m_length < 25);
        assertTrue(manager.canCalcRoute());
    }

    @Test
    public void routeBetweenUnlinkedPointsFails() throws Exception {
        assertNull(route(new Manager.Location(manager, feature("Coffee Corner"), null, null, null),
                new Manager.Location(manager, feature("Book Nook"), null, null, null)));
        assertTrue(manager.canCalcRoute());
    }

    @Test
    public void routesWithAnOutdoorLeg() throws Exception {
        final Map<String, double[]> places = new HashMap<>();
        places.put("mall-entrance", new double[] {51.50015, -0.09999});
        directions = new DirectionsServer(places);
        System.setProperty(GoogleNavigation.DIRECTIONS_URL_PROPERTY, directions.url());
        manager.setGoogleApiKey("test-key");

        final Manager.RouteResult[] rc = route(
                new Manager.Location(manager, -1, new Coordinate3D(mp(-0.1005, 51.50015), 0), null, null),
                new Manager.Location(manager, feature("Tea House"), null, null, null));
        assertEquals(2, rc.length);
        assertFalse(rc[0].m_isIndoor);
        assertEquals(35, rc[0].m_length);
        assertEquals(Math.round(35.3 / 1.4), rc[0].m_duration, 1);
        assertEquals("Walk 35 m to the destination", rc[0].m_steps.get(0).m_instructions);
        final Mathe.MapPoint end = rc[0].m_lines.get(rc[0].m_lines.size() - 1).m_coordinate;
        assertEquals(mp(-0.09999, 51.50015).x, end.x, 1);
        assertTrue(rc[1].m_isIndoor);
        assertEquals(1, rc[1].m_lines.get(rc[1].m_lines.size() - 1).m_ordinal);
        assertEquals("Arrive at Tea House", rc[1].m_steps.get(rc[1].m_steps.size() - 1).m_instructions);
    }

    @Test
    public void drawsRouteArrowsMarksAndUserLocation() {
        manager.showOrdinal(0);
        final List<Coordinate3D> path = Arrays.asList(new Coordinate3D(mp(-0.09992, 51.50006), 0),
                new Coordinate3D(mp(-0.09985, 51.50015), 0), new Coordinate3D(mp(-0.09985, 51.50015), 1),
                new Coordinate3D(mp(-0.09978, 51.50024), 1), new Coordinate3D(mp(-0.09972, 51.50024), 1));
        manager.createRoute(path, new IndoorPolylineOptions().color(Color.RED).width(4), "route");
        assertEquals(1, overlays(1, Polyline.class)[0]);
        assertEquals(1, viewsOf(MyArrowView.class));
        manager.showOrdinal(1);
        assertEquals(2, viewsOf(MyArrowView.class));
        manager.dropRoute("route");
        assertEquals(0, viewsOf(MyArrowView.class));
        assertEquals(0, overlays(1, Polyline.class)[0]);

        // a mark on a feature outlines it; one on a point drops a selected pin
        final int polygons = overlays(0, Polygon.class)[0];
        manager.createMark(new Manager.Location(manager, feature("Tea House"), null, null, null), Color.RED, 3, 0, false, "shop", 5);
        assertEquals(polygons + 1, overlays(0, Polygon.class)[0]);
        final int markers = viewsOf(MyAnnotationView.class);
        final Manager.Location pin = new Manager.Location(manager, -1, new Coordinate3D(mp(-0.09975, 51.50026), 1), null, null);
        manager.createMark(pin, Color.RED, 3, 0, true, "pin", 5);
        assertEquals(markers + 1, viewsOf(MyAnnotationView.class));
        assertTrue(viewsOf(android.widget.TextView.class) == 1);
        manager.dropMark("shop");
        manager.dropMark("pin");
        assertEquals(polygons, overlays(0, Polygon.class)[0]);
        assertEquals(markers, viewsOf(MyAnnotationView.class));

        // the user's location: a pin, and the camera follows it when tracking
        manager.setUserLocation(new Manager.Location(manager, -1, new Coordinate3D(mp(-0.0999, 51.5002), 1), null, null), 0);
        assertEquals(markers + 1, viewsOf(MyAnnotationView.class));
        map.setUserTrackingMode(1);
        assertEquals(51.5002, map.getCameraPosition().target.latitude, 1e-7);
        assertEquals(-0.0999, map.getCameraPosition().target.longitude, 1e-7);
        manager.setUserLocation(null, 0);
        assertEquals(markers, viewsOf(MyAnnotationView.class));
    }
}
