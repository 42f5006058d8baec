/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.location;

import android.location.Location;

/** Coordinate helpers. */
public class CoordinateConverter {
    /** The distance in metres between two points on the earth. */
    public static float calculateLineDistance(DPoint from, DPoint to) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
        return result[0];
    }
}
