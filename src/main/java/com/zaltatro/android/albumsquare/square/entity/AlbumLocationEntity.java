package com.zaltatro.android.albumsquare.square.entity;

import java.io.Serializable;

/**
 * A place that a post can be tagged with: a point of interest near the user, or the "no place"
 * entry (poi id "-1").
 */
public class AlbumLocationEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private double lat;
    private double lon;
    private String locationName;
    private String locationDetailName;
    private String city;
    private String poiId;

    public AlbumLocationEntity() {
    }

    public AlbumLocationEntity(double lat, double lon, String locationName, String locationDetailName,
                               String city, String poiId) {
        this.lat = lat;
        this.lon = lon;
        this.locationName = locationName;
        this.locationDetailName = locationDetailName;
        this.city = city;
        this.poiId = poiId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationDetailName() {
        return locationDetailName;
    }

    public void setLocationDetailName(String locationDetailName) {
        this.locationDetailName = locationDetailName;
    }

    public String getCity() {
        return city;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }
}
