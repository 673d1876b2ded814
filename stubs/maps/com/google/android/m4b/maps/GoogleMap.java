// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Layer;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;

/**
 * The map's state: camera, map type, the shapes and markers added to it, the open info window,
 * my-location and the listeners. The fragment's PlainMapView draws it.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    final Layer.Group layers = new Layer.Group();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    Location myLocation;
    View view;

    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener myLocationListener;
    private LocationManager locationManager;
    private final LocationListener locationListener = this::locationChanged;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        return layers.add(new Marker(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return layers.add(new Polyline(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return layers.add(new Polygon(options));
    }

    public Circle addCircle(CircleOptions options) {
        return layers.add(new Circle(options));
    }

    /** Kept on the map as a record; the stand-in fetches and draws no tiles. */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return layers.add(new TileOverlay(options));
    }

    /** Removes every marker, shape and overlay and closes the info window. */
    public void clear() {
        layers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.step.apply(camera, width(), height());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom));
        camera = new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        redraw();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /** Applied at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and onFinish runs before this method returns. The Maps SDK moves the
     * camera over the duration and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        layers.adapter = adapter;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** While enabled and the map is on screen, fixes from the LocationManager are shown and reported. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationRequests();
        redraw();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    void bind(View v) {
        view = v;
        layers.host = v;
        updateLocationRequests();
    }

    void unbind(View v) {
        if (view == v) {
            view = null;
            updateLocationRequests();
        }
    }

    private void updateLocationRequests() {
        if (myLocationEnabled && view != null && locationManager == null) {
            locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue; // it repeats the other providers' fixes
                }
                try {
                    locationManager.requestLocationUpdates(provider, 1000L, 0f, locationListener,
                            Looper.getMainLooper());
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                        locationChanged(last);
                    }
                } catch (SecurityException | IllegalArgumentException noAccess) {
                    // no permission or provider: no fixes from it
                }
            }
        } else if ((!myLocationEnabled || view == null) && locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    private void locationChanged(Location location) {
        myLocation = location;
        redraw();
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
