/*
 * Static helpers that identify the device vendor, mostly by substring match on the lowercased
 * Build.MANUFACTURER, and in one case by a system feature query. Each check catches every
 * Throwable and answers false, so a null manufacturer string or a failing package manager never
 * propagates. OpenIdHelper calls them to choose which identifier provider to use.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Build;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// Device manufacturer checks.

@SdkMark(code = 58)
public final class ManufacturerChecks {

    static {
        SdkLoadIndicator_58.trigger();
    }

    private static long cachedLong = -1L;
    private static Integer cachedInteger = null;

    public static boolean isXiaomi() {
        try {
            // contains matches anywhere in the name, so "Xiaomi" and "XIAOMI Inc" both pass;
            // toLowerCase uses the default locale.
            if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean hasOnePlusFeature(Context context) {
        try {
            // Returns false rather than throwing when context is null, since the resulting
            // exception is caught.
            return context.getPackageManager().hasSystemFeature("com.oneplus.mobilephone");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isOppo() {
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isHuawei() {
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isVivo() {
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isMeizu() {
        try {
            if (Build.MANUFACTURER.toLowerCase().contains("meizu")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isLenovoOrMotorola() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            // Either vendor name is enough: "motorola" passes even without "lenovo".
            return manufacturer.contains("lenovo") || manufacturer.contains("motorola");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
