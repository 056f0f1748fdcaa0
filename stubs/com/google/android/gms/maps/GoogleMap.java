// Stand-in for Google Play services maps (needs the Google Play services app, not on this host): the map's state (camera, markers,
// padding, listeners); "my location" is the newest last-known location of the phone's location providers.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;
    View view;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        reportLocation();
    }

    /** The phone's newest known location while "my location" is on; null if none or not allowed. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw();
    }

    int[] getPadding() {
        return padding;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        redraw();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves the camera at once and notifies the camera listener right away, unlike the Maps
        // API, where animateCamera moves the camera smoothly over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
        reportLocation();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Reports a location only when the listener is set or "my location" is turned on, and then
     * only once. The Maps API keeps calling this listener as the device's location changes.
     */
    private void reportLocation() {
        if (locationListener != null) {
            Location location = getMyLocation();
            if (location != null) {
                locationListener.onMyLocationChange(location);
            }
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
