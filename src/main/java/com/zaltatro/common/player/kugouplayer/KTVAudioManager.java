package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The karaoke recorder's audio settings on this device: the sample path that the sing service's
 * config forces (0 none, 1 the plain path, 3 the forced high-rate path), the one in use, whether
 * the config closes the ear-back, and the recorder preset (0 the recorder's default).
 */
public class KTVAudioManager {
    private static volatile int forceUseSample;
    private static volatile int currentUseSample;
    private static volatile int forceCloseEarback;
    private static volatile int recorderPreset;

    private final Context context;

    public KTVAudioManager(Context context) {
        this.context = context;
    }

    /**
     * Whether the device can return the voice to the headphones in hardware: it has the pro audio
     * path, and the config does not close the ear-back.
     */
    public boolean isEnableHardEarback() {
        return forceCloseEarback == 0 && hasFeature(PackageManager.FEATURE_AUDIO_PRO);
    }

    /**
     * Whether the app can return the voice to the headphones itself: the device has the low-latency
     * audio path, and the config does not close the ear-back.
     */
    public boolean isEnableSoftEarback() {
        return forceCloseEarback == 0 && hasFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    private boolean hasFeature(String feature) {
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }

    public static int getForceUseSample() {
        return forceUseSample;
    }

    public static void setForceUseSample(int useSample) {
        forceUseSample = useSample;
    }

    public static int getCurrentUseSample() {
        return currentUseSample;
    }

    public static void setCurrentUseSample(int useSample) {
        currentUseSample = useSample;
    }

    /** Non-zero when the sing service's config closes the ear-back on this device. */
    public static void setForceCloseEarback(int closeEarback) {
        forceCloseEarback = closeEarback;
    }

    public static int getRecorderPreset() {
        return recorderPreset;
    }

    /** A device whose maker or model is HUAWEI (any case). */
    public static boolean isHuaweiPhone() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.MODEL);
    }
}
