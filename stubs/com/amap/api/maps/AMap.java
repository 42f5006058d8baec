/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a TextureMapView. The stand-in draws no tiles: it keeps the overlays and the camera's
 * last move, and tells its loaded listener once its view is laid out.
 */
public final class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<GroundOverlay> overlays = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMapLoadedListener loadedListener;
    private OnMapTouchListener touchListener;
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private boolean loaded;

    AMap() {
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) { touchListener = listener; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = GroundOverlay.of(options);
        overlays.add(overlay);
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) { camera = update; }

    public void animateCamera(CameraUpdate update) { camera = update; }

    public void clear() {
        overlays.clear();
        markers.clear();
        polylines.clear();
    }

    void onLoaded() {
        loaded = true;
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }
}
