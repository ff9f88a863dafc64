/*
 * Keeps the map camera inside a rectangle of image bounds and at or above a minimum zoom, undoing
 * any camera move that leaves it. Each camera change measures how far the visible region overhangs
 * the bounds and animates back. While that animation runs, animatingMap makes further changes
 * return early until the shared callback clears it. Before the view first fits, the listener only
 * nudges the zoom in; the first zoom at which the view fits becomes minZoom, and mapReady runs
 * once at that point.
 */
package com.zalralor.devpackage.interactivemap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;

public class OnCameraChangeListener implements GoogleMap.OnCameraChangeListener{

    private LatLngBounds imageBounds;
    private GoogleMap map;
    private Runnable mapReady;
    //set while an animation started by this listener is running
    private Boolean animatingMap = false;
    //if it is -1 we will use min zoom from the first render
    private float minZoom = -1;
    private boolean initialized;
    /**
     * Clears animatingMap whether the animation finishes or is cancelled, so a cancelled move does
     * not leave the listener ignoring every later change.
     */
    GoogleMap.CancelableCallback animateCameraCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            synchronized (animatingMap) {
                animatingMap = false;
            }
        }

        @Override
        public void onCancel() {
            synchronized (animatingMap) {
                animatingMap = false;
            }
        }
    };

    public OnCameraChangeListener(GoogleMap map, LatLngBounds imageBounds, Runnable mapReady) {
        this.map = map;
        this.imageBounds = imageBounds;
        this.mapReady = mapReady;
        // Runs after the fields are assigned so that the fixed rectangle, when it applies,
        // replaces the bounds passed in.
        updateForZoo();
    }

    public void updateForZoo() {
        // The id comes from the app's string resources; for any other id the bounds given to the
        // constructor stay in effect.
        String appId = App.get().getResources().getString(R.string.app_id);
        //fixed image bounds for the zoo app
        if ("84858".equals(appId)) {
            //NE latitude 41.791519 longitude -71.410925
            //SW latitude 41.785201 longitude -71.420666
            LatLng southWest = new LatLng(41.785201, -71.420666);
            LatLng northEast = new LatLng(41.791519, -71.410925);
            imageBounds = new LatLngBounds(southWest, northEast);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        synchronized (animatingMap) {
            if (animatingMap) {
                return;
            }

            float zoomError = 0;
            VisibleRegion startingVisibleRegion = map.getProjection().getVisibleRegion();

            // minZoom starts at -1 and map zoom levels are not negative, so no zoom clamping
            // happens before the first fit; afterwards a zoom below minZoom makes zoomError the
            // zoom to return to.
            if (cameraPosition.zoom < minZoom) {
                zoomError = minZoom;
            }

            LatLng latLngCorrection = getLatLngCorrection(startingVisibleRegion.latLngBounds);

            // The 0.000001 degree threshold keeps tiny floating-point differences from starting a
            // correction.
            if (zoomError != 0
                    || Math.abs(latLngCorrection.latitude) > 0.000001
                    || Math.abs(latLngCorrection.longitude) > 0.000001) {

                // Before minZoom is known, the view is zoomed in by 0.05 instead of panned, and
                // the resulting camera change comes back here; for example 15.0 becomes 15.05,
                // then 15.1, and so on until the view fits inside the bounds.
                if (!initialized) {
                    map.animateCamera(CameraUpdateFactory.zoomTo((float)(cameraPosition.zoom + 0.05)),
                            animateCameraCallback);
                    return;
                }

                float zoom = zoomError != 0 ? zoomError : cameraPosition.zoom;
                // Adds the correction to the camera target so the whole view shifts by the amount
                // it overhung, keeping tilt and bearing.
                CameraPosition cameraPosition1 = new CameraPosition(new
                        LatLng(cameraPosition.target.latitude + latLngCorrection.latitude,
                        cameraPosition.target.longitude + latLngCorrection.longitude),
                        zoom, cameraPosition.tilt, cameraPosition.bearing);
                CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(cameraPosition1);
                // Set before animateCamera so the camera changes produced by the animation itself
                // return early at the top of this method.
                animatingMap = true;
                map.animateCamera(newCameraPosition, 300, animateCameraCallback);
            } else if (minZoom == -1) {
                initialized = true;
                minZoom = cameraPosition.zoom;
                mapReady.run();
            }
        }
    }

    /**
     * Returns the latitude and longitude shift that moves overhanging view edges back inside
     * imageBounds, with zero for any axis already inside. Example: view south edge 10.0 and image
     * south edge 10.5 give latitude +0.5, which moves the target north. When the view overhangs
     * both opposite edges, the north or east value wins because it is assigned last.
     */
    private LatLng getLatLngCorrection(LatLngBounds viewBounds) {
        double latitudeCorrection = 0;
        double longitudeCorrection = 0;
        if (viewBounds.southwest.latitude < imageBounds.southwest.latitude) {
            latitudeCorrection = imageBounds.southwest.latitude - viewBounds.southwest.latitude;
        }
        if (viewBounds.southwest.longitude < imageBounds.southwest.longitude) {
            longitudeCorrection = imageBounds.southwest.longitude - viewBounds.southwest.longitude;
        }
        if (viewBounds.northeast.latitude > imageBounds.northeast.latitude) {
            latitudeCorrection = imageBounds.northeast.latitude - viewBounds.northeast.latitude;
        }
        if (viewBounds.northeast.longitude > imageBounds.northeast.longitude) {
            longitudeCorrection = imageBounds.northeast.longitude - viewBounds.northeast.longitude;
        }
        return new LatLng(latitudeCorrection, longitudeCorrection);
    }
}
