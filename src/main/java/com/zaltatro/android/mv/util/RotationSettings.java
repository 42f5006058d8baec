package com.zaltatro.android.mv.util;

import android.content.Context;
import android.provider.Settings;

/** The system's auto-rotate setting, as the MV page follows it. */
public class RotationSettings {

    /** Whether the system rotates the screen with the device; off when it can't be read. */
    public static boolean isAutoRotateOn(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
