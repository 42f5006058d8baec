package com.zaltatro.fanxing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.module.fm.FmSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The last location fix as the live part's requests send it: the coordinates and the area code
 * that the app's location helper (com.zaltatro.common.utils.LocationHelper) kept in the FM
 * settings; NaN and "" until a fix came.
 */
public class LocationHelper {

    private static final String PREFS = "fx_location";
    private static volatile LocationHelper instance;
    /** This run's last fix; null until one came. */
    private static volatile FxLocation.LocationInfo lastLocation;
    /** The error code of the last request: 0 after a fix, -1 before any request ended. */
    private static volatile int lastErrorCode = -1;

    private final Context context;
    private final List<FxLocation.LocationListener> listeners = new ArrayList<>();
    private boolean locating;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks the app's location helper for a fix for the caller that params names; the listener hears
     * the outcome once. A request that is still running takes the listener in rather than starting
     * another.
     */
    public void startLocate(FxLocation.LocationListener listener, CellParams params) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (locating) {
                return;
            }
            locating = true;
        }
        com.zaltatro.common.utils.LocationHelper.getInstance().startLocation(
                new com.zaltatro.common.utils.LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        onLocateResult(result);
                    }
                }, params);
    }

    /** The listener no longer hears the request it waits on. */
    public void removeListener(FxLocation.LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void onLocateResult(LocationResult result) {
        List<FxLocation.LocationListener> waiting;
        synchronized (listeners) {
            locating = false;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (result != null && result.getErrorCode() == 0) {
            FxLocation.LocationInfo info = new FxLocation.LocationInfo();
            info.cityCode = result.getCityCode();
            info.cityName = result.getCity();
            info.provinceName = result.getProvince();
            info.latitude = (float) result.getLatitude();
            info.longitude = (float) result.getLongitude();
            lastLocation = info;
            lastErrorCode = 0;
            saveLocation(info);
            for (FxLocation.LocationListener listener : waiting) {
                listener.onLocated(info, result.getLocationType());
            }
        } else {
            lastErrorCode = result == null ? -1 : result.getErrorCode();
            for (FxLocation.LocationListener listener : waiting) {
                listener.onLocateFailed(lastErrorCode);
            }
        }
    }

    /** This run's last fix, else the one saved by an earlier run; null when there never was one. */
    public static FxLocation.LocationInfo getLocation() {
        FxLocation.LocationInfo info = lastLocation;
        return info != null ? info : getCachedLocation();
    }

    /** The last fix this helper saved, in this run or an earlier one; null when there is none. */
    public static FxLocation.LocationInfo getCachedLocation() {
        SharedPreferences prefs = prefs();
        if (prefs == null || !prefs.contains("city_code")) {
            return null;
        }
        FxLocation.LocationInfo info = new FxLocation.LocationInfo();
        info.cityCode = prefs.getString("city_code", "");
        info.cityName = prefs.getString("city_name", "");
        info.provinceName = prefs.getString("province_name", "");
        info.latitude = prefs.getFloat("latitude", 0f);
        info.longitude = prefs.getFloat("longitude", 0f);
        return info;
    }

    /** The province of the last fix; "" when there is none. */
    public static String getProvince() {
        FxLocation.LocationInfo info = getLocation();
        return info == null || info.provinceName == null ? "" : info.provinceName;
    }

    /** 0 when the last request found the user, else its reason (13: no permission); -1 before any. */
    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    private static void saveLocation(FxLocation.LocationInfo info) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString("city_code", info.cityCode == null ? "" : info.cityCode)
                .putString("city_name", info.cityName == null ? "" : info.cityName)
                .putString("province_name", info.provinceName == null ? "" : info.provinceName)
                .putFloat("latitude", info.latitude)
                .putFloat("longitude", info.longitude)
                .apply();
    }

    private static SharedPreferences prefs() {
        LocationHelper helper = instance;
        Context context = helper != null ? helper.context
                : com.zaltatro.common.app.KGCommonApplication.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Opens the settings that keep the last fix, before the getters read them. */
    public static void init(Context context) {
        FmSettings.getInstance();
    }

    public static double getLongitude() {
        return FmSettings.getInstance().readFloat("longitude_gd", Float.NaN);
    }

    public static double getLatitude() {
        return FmSettings.getInstance().readFloat("latitude_gd", Float.NaN);
    }

    public static String getGaodeCode() {
        return FmSettings.getInstance().readString("adcode_gd", "");
    }
}
