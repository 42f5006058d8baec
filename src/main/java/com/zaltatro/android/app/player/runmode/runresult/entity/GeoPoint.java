/*
 * Serializable latitude/longitude pair, with a factory that copies both coordinates from a
 * map-library LatLng.
 */
package com.zaltatro.android.app.player.runmode.runresult.entity;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class GeoPoint implements Serializable {


    public static GeoPoint fromLatLng(LatLng latLng) {
        GeoPoint point = new GeoPoint(latLng.latitude, latLng.longitude);
        return point;
    }

    /**
     * Both fields are public and mutable, so the getters are not the only way to read or change
     * them.
     */
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
