/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.core;

/** A point of a search: latitude and longitude in degrees. */
public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** the longitude */
    public double a() { return longitude; }

    /** the latitude */
    public double b() { return latitude; }
}
