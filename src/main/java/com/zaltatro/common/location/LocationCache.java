/*
 * Keeps the last known position in the private "loc_cache" SharedPreferences so it survives app
 * restarts. saveCache writes longitude, latitude and the three place names, but only when more
 * than a minute has passed since its previous write, and it skips values marked as unknown.
 * loadCache reads them back into a new CacheData and fills any missing entry with the same
 * markers: -1 for coordinates and the string "null" for names.
 */
package com.zaltatro.common.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

public class LocationCache {
    public static class CacheData {
        public float longitude, latitude;
        public String country, province, city;
    }

    /**
     * Elapsed realtime of the last accepted write. It starts at 0, so a save made within the first
     * minute after device boot is also dropped.
     */
    private static long lastSaveTime;

    public static void saveCache(double longitude, double latitude, String country, String province, String city) {
        //间隔不小于一分钟
        if (SystemClock.elapsedRealtime() - lastSaveTime > 60 * 1000) {
            SharedPreferences.Editor editor = KGCommonApplication.getContext().getSharedPreferences("loc_cache", Context.MODE_PRIVATE).edit();
            // -1.0 and the string "null" mean unknown, so skipping them keeps the value stored
            // earlier instead of overwriting it with a marker.
            if (-1.0 != longitude) editor.putFloat("longitude", (float) longitude);
            if (-1.0 != latitude) editor.putFloat("latitude", (float) latitude);
            if (!"null".equals(country)) editor.putString("country", country);
            if (!"null".equals(province)) editor.putString("province", province);
            if (!"null".equals(city)) editor.putString("city", city);
            editor.apply();
            lastSaveTime = SystemClock.elapsedRealtime();
        }
    }

    public static CacheData loadCache() {
        SharedPreferences sp = KGCommonApplication.getContext().getSharedPreferences("loc_cache", Context.MODE_PRIVATE);
        CacheData data = new CacheData();
        data.longitude = sp.getFloat("longitude", -1f);
        data.latitude = sp.getFloat("latitude", -1f);
        data.country = sp.getString("country", "null");
        // An empty stored name is also turned into "null", so callers only have to test for one
        // marker.
        if (TextUtils.isEmpty(data.country)) data.country = "null";
        data.province = sp.getString("province", "null");
        if (TextUtils.isEmpty(data.province)) data.province = "null";
        data.city = sp.getString("city", "null");
        if (TextUtils.isEmpty(data.city)) data.city = "null";
        return data;
    }
}
