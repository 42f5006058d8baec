package com.zaltatro.android.audioidentify.helper;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The device context that the song recognizer's traces carry: ivar2 is where the phone plays
 * sound while it listens (a headset or the speaker), ivar3 the network type it sends over.
 */
public class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** "耳机" while a wired or Bluetooth headset is on, else "外放"; "" without a context. */
    @SuppressWarnings("deprecation")
    public static String getTraceIvar2(Context context) {
        if (context == null) {
            return "";
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return "";
        }
        boolean headset = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        return headset ? "耳机" : "外放";
    }

    /** The network type code as DisplayUtils reports it; "" without a context. */
    public static String getTraceIvar3(Context context) {
        if (context == null) {
            return "";
        }
        return String.valueOf(DisplayUtils.getNetworkType(context));
    }

    /**
     * When the recognizer goes to the background: true where the floating ball can't be shown (no
     * permission to draw over other apps), so the page only toasts.
     */
    public static boolean shouldOnlyToast(Context context) {
        return !com.zaltatro.common.permission.KGPermission.hasFloatWindowPermission(context);
    }
}
