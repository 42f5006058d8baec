/* Stand-in for the AMap location, search and map SDK (com.amap.api), which no registry serves: it finds no location, its searches fail and its map shows nothing. */
package com.amap.api.services.core;

/** A place that a search found. */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    private String cityName = "";
    private String adName = "";

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /** the city's name */
    public String do__2() { return cityName; }

    /** the place's name */
    public String f() { return title; }

    /** the place's address */
    public String g() { return snippet; }

    /** where it is */
    public LatLonPoint h() { return point; }

    /** the district's name */
    public String i() { return adName; }

    public String getPoiId() { return poiId; }
}
