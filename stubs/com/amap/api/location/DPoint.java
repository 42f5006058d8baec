/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.location;

/** A point given by latitude and longitude in degrees. */
public class DPoint {
    private double latitude;
    private double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
