package cn.com.mma.mobile.tracking.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the third-party ad monitoring SDK's preference helper (cn.com.mma.mobile.tracking),
 * which can't be had. The app keeps small selections in it: each value is stored under its key in
 * the named preferences file of the app's private storage.
 */
public class SharedPreferencedUtil {

    private static SharedPreferences prefs(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String spName, String key) {
        return prefs(context, spName).getString(key, "");
    }

    public static void putString(Context context, String spName, String key, String value) {
        prefs(context, spName).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String spName, String key) {
        return prefs(context, spName).getLong(key, 0L);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        prefs(context, spName).edit().putLong(key, value).apply();
    }
}
