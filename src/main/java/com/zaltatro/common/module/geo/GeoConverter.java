package com.zaltatro.common.module.geo;

import com.amap.api.services.core.LatLonPoint;

/** Turns the app's latitude and longitude pairs into the map services' point type. */
public class GeoConverter {

    public static LatLonPoint toLatLonPoint(double latitude, double longitude) {
        return new LatLonPoint(latitude, longitude);
    }
}
