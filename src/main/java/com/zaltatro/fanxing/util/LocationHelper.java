package com.zaltatro.fanxing.util;

import android.content.Context;

import com.zaltatro.common.module.fm.FmSettings;

/**
 * The last location fix as the live part's requests send it: the coordinates and the area code
 * that the app's location helper (com.zaltatro.common.utils.LocationHelper) kept in the FM
 * settings; NaN and "" until a fix came.
 */
public class LocationHelper {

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
