package com.zaltatro.fanxing.util;

/**
 * Where the live part sees the user: a fix with its city and province, as the location helper
 * hands it to the pages that list rooms near the user or in the user's city, and what such a
 * page hears while it waits for one.
 */
public class FxLocation {

    /** A fix: the city's code and name, the province's name and the coordinates. */
    public static class LocationInfo {
        public String cityCode;
        public String cityName;
        public String provinceName;
        public float latitude;
        public float longitude;
    }

    /** Told once per location request: the fix with its kind of source, or why there is none. */
    public interface LocationListener {
        void onLocated(LocationInfo info, int type);

        void onLocateFailed(int reason);
    }
}
