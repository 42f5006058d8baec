package com.zaltatro.android.app.feature;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers of the hardware that some of the app's features need (the camera for
 * scanning, Bluetooth for the car and speaker effects, telephony for the carrier plans), read once
 * when the main screen starts its background services.
 */
public class AppFeatureHelper {
    private static volatile boolean initialized;
    private static boolean camera;
    private static boolean bluetooth;
    private static boolean telephony;

    public static void init(Context context) {
        PackageManager pm = context.getPackageManager();
        camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        bluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        telephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean hasCamera() {
        return camera;
    }

    public static boolean hasBluetooth() {
        return bluetooth;
    }

    public static boolean hasTelephony() {
        return telephony;
    }
}
