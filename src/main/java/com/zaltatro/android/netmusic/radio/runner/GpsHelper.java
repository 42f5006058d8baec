package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.zaltatro.common.utils.DebugLog;

/**
 * The GPS checks of the run mode and the location pages (whether the device has GPS and whether it
 * is switched on), and the error logging those pages share.
 */
public final class GpsHelper {
    private GpsHelper() {
    }

    /** Whether the device has a GPS receiver. */
    public static boolean isGpsSupported(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders() != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasGpsModule(Context context) {
        return isGpsSupported(context);
    }

    /** Whether the GPS location provider is switched on. */
    public static boolean isGpsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isGpsOpen(Context context) {
        return isGpsEnabled(context);
    }

    /** Logs an error under the tag. */
    public static void logError(String tag, Throwable t) {
        DebugLog.e(tag, t);
    }

    public static void logThrowable(String tag, Throwable t) {
        logError(tag, t);
    }

    public static void log(String tag, Throwable t) {
        logError(tag, t);
    }

    /** Logs an error, with the notes given beside it. */
    public static void reportException(Throwable t, String... notes) {
        if (notes != null) {
            for (String note : notes) {
                DebugLog.e("GpsHelper", note);
            }
        }
        DebugLog.e(t);
    }
}
