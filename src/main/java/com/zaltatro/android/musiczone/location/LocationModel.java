package com.zaltatro.android.musiczone.location;

import com.zaltatro.common.location.LocationResult;

/** What a one-shot location request (LocationFetcher) hands back: the fix and its address. */
public class LocationModel {

    /** Told once per request: the fix with the location type it came from, or the error code. */
    public interface LocationCallback {
        void onLocationResult(LocationData data, int source);

        void onLocationError(int errorCode);
    }

    public static class LocationData {
        public double latitude;
        public double longitude;
        public String address;
        public String city;
        public String province;
        public String district;
        public String cityCode;
        public String country;
        public String adCode;
        public double altitude;
        public float speed;
        public float accuracy;
        public String street;

        public static LocationData from(LocationResult result) {
            LocationData data = new LocationData();
            data.latitude = result.getLatitude();
            data.longitude = result.getLongitude();
            data.address = result.getAddress();
            data.city = result.getCity();
            data.province = result.getProvince();
            data.district = result.getDistrict();
            data.cityCode = result.getCityCode();
            data.country = result.getCountry();
            data.adCode = result.getAdCode();
            data.altitude = result.getAltitude();
            data.speed = result.getSpeed();
            data.accuracy = result.getAccuracy();
            data.street = result.getStreet();
            return data;
        }
    }
}
