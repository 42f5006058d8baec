package talvarix.internal;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;

import sdk.SdkMark;

/** System facts for the profile that DeviceInfoReporter sends. */
@SdkMark(code = 58)
public final class SystemInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    private SystemInfo() {
    }

    /** The app's version name split at its dots, padded with "0" to at least three parts. */
    public static String[] getVersionParts(Context context) {
        String[] parts = PluginUtil.getVersionName(context.getPackageName()).split("\\.");
        if (parts.length >= 3) {
            return parts;
        }
        String[] padded = {"0", "0", "0"};
        System.arraycopy(parts, 0, padded, 0, parts.length);
        return padded;
    }

    /** True when an su binary is present or the build is signed with test keys. */
    public static boolean isRooted(Context context) {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The audio output's native sample rate in Hz as text, "" when unknown. */
    public static String getSampleRate() {
        try {
            AudioManager am = (AudioManager) SdkEnv.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            String rate = am == null ? null : am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            return rate == null ? "" : rate;
        } catch (Throwable t) {
            return "";
        }
    }

    /** The number of CPU cores. */
    public static int getShortId() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The size of the shared (external) storage in bytes, 0 when it can't be read. */
    public static long getPollInterval() {
        try {
            android.os.StatFs stat = new android.os.StatFs(
                    android.os.Environment.getExternalStorageDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Throwable t) {
            return 0L;
        }
    }
}
