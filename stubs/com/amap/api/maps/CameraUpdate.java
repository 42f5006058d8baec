/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A move of the map's camera: to a point at a zoom, or to show a rectangle. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
