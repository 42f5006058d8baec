/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** An area of interest around a point (a park, a campus). */
public class AoiItem {
    private final String name;
    private final String adCode;
    private final LatLonPoint center;

    public AoiItem(String name, String adCode, LatLonPoint center) {
        this.name = name;
        this.adCode = adCode;
        this.center = center;
    }

    /** the area's name */
    public String a() { return name; }

    /** the area's district code */
    public String b() { return adCode; }

    /** the area's centre */
    public LatLonPoint c() { return center; }
}
