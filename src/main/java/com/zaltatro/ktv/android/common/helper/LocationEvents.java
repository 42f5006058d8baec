package com.zaltatro.ktv.android.common.helper;

/**
 * What the KTV location manager hands its listener: a position fix, or the code of a failed
 * request (12 when location access is off).
 */
public final class LocationEvents {

    /** A position fix: coordinates, the city and its code, and the address. */
    public static class LocationInfo {
        public double latitude;
        public double longitude;
        public String city;
        public String cityCode;
        public String address;
    }

    /** Receives the outcome of a location request. */
    public interface LocationListener {
        void onLocationSuccess(LocationInfo locationInfo, int locationType);

        void onLocationFail(int locationType);
    }

    private LocationEvents() {
    }
}
