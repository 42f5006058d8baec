/*
 * Reports the device's chipset name. It uses Build.HARDWARE when that value contains "mt", and the
 * ro.board.platform system property otherwise. Both are read by reflection, and "UNKNOW" is
 * returned when the SDK level is 8 or lower.
 */
package talvarix.internal;

import android.os.Build;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PlatformDetector {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static String getHardware() {
        String hardware = "UNKNOW";
        if (Build.VERSION.SDK_INT > 8) {
            try {
                // HARDWARE is a static field, so the object passed to get is ignored.
                hardware = (String) Class.forName("android.os.Build").newInstance().getClass()
                        .getField("HARDWARE").get("UNKNOW");
                // MediaTek devices report the chip in HARDWARE; others fall back to the board platform
                if (hardware == null || !hardware.toLowerCase().contains("mt")) {
                    return getSystemProperty("ro.board.platform", "unknown");
                }
            } catch (Exception e) {
                return hardware;
            }
        }
        return hardware;
    }

    /**
     * Returns "UNKNOW" when SecurityGuard blocks the read or reflection throws; otherwise def is
     * passed through to SystemProperties.get.
     */
    private static String getSystemProperty(String key, String def) {
        String result = "UNKNOW";
        try {
            if (!SecurityGuard.isBlocked()) {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                result = (String) cls.getDeclaredMethod("get", new Class[]{String.class, String.class})
                        .invoke(cls, new Object[]{key, def});
            }
        } catch (Exception e) {
        }
        return result;
    }
}
