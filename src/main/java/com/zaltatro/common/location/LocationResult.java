package com.zaltatro.common.location;

/**
 * One answer of a LocationProvider: the fix (errorCode 0) with the address found for it, or the
 * reason there is none. Callers may also fill one in themselves, say from a saved fix.
 */
public interface LocationResult {
    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);

    double getAltitude();

    float getAccuracy();

    float getSpeed();

    /** 0 for a good fix */
    int getErrorCode();

    void setErrorCode(int errorCode);

    String getErrorInfo();

    int getLocationType();

    int getSatellites();

    String getCountry();

    String getProvince();

    String getCity();

    void setCity(String city);

    String getCityCode();

    void setCityCode(String cityCode);

    String getDistrict();

    String getStreet();

    String getAddress();

    String getAdCode();

    String getLocationDetail();
}
