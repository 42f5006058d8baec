package com.zaltatro.common.location.amap;

import com.amap.api.location.AMapLocation;
import com.zaltatro.common.location.LocationResult;

/** A LocationResult read from (and written to) a fix of the map SDK. */
public class AMapLocationResult implements LocationResult {
    private final AMapLocation location;

    public AMapLocationResult(AMapLocation location) {
        this.location = location;
    }

    /** An empty result of the given provider, for the caller to fill in. */
    public AMapLocationResult(String provider) {
        this(new AMapLocation(provider));
    }

    @Override public double getLatitude() { return location.getLatitude(); }
    @Override public void setLatitude(double latitude) { location.setLatitude(latitude); }
    @Override public double getLongitude() { return location.getLongitude(); }
    @Override public void setLongitude(double longitude) { location.setLongitude(longitude); }
    @Override public double getAltitude() { return location.getAltitude(); }
    @Override public float getAccuracy() { return location.getAccuracy(); }
    @Override public float getSpeed() { return location.getSpeed(); }
    @Override public int getErrorCode() { return location.getErrorCode(); }
    @Override public void setErrorCode(int errorCode) { location.setErrorCode(errorCode); }
    @Override public String getErrorInfo() { return location.getErrorInfo(); }
    @Override public int getLocationType() { return location.getLocationType(); }
    @Override public int getSatellites() { return location.getSatellites(); }
    @Override public String getCountry() { return location.getCountry(); }
    @Override public String getProvince() { return location.getProvince(); }
    @Override public String getCity() { return location.getCity(); }
    @Override public void setCity(String city) { location.setCity(city); }
    @Override public String getCityCode() { return location.getCityCode(); }
    @Override public void setCityCode(String cityCode) { location.setCityCode(cityCode); }
    @Override public String getDistrict() { return location.getDistrict(); }
    @Override public String getStreet() { return location.getStreet(); }
    @Override public String getAddress() { return location.getAddress(); }
    @Override public String getAdCode() { return location.getAdCode(); }
    @Override public String getLocationDetail() { return location.getLocationDetail(); }
}
