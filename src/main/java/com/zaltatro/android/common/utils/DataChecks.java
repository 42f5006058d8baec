package com.zaltatro.android.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.List;
import java.util.Locale;

/**
 * Checks and small readings that the lists, the player and the widgets share: that list data
 * changes on the main thread, the music stream's volume, the network's kind, a play time as text.
 */
public class DataChecks {

    // ---- list data is changed on the main thread only ----

    /** Throws when called off the main thread, where a list's data must not change. */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("list data changed off the main thread");
        }
    }

    public static void checkMainThread() { assertMainThread(); }
    public static void checkThread() { assertMainThread(); }
    public static void check() { assertMainThread(); }
    public static void verify() { assertMainThread(); }

    /** The index of a list's last item; -1 for an empty or missing list. */
    public static int findLastIndex(List<?> list) {
        return list == null ? -1 : list.size() - 1;
    }

    // ---- the music stream's volume ----

    private static AudioManager audio(Context context) {
        Context c = context != null ? context : KGCommonApplication.getContext();
        return (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMaxVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getStreamVolume(Context context) { return getCurrentVolume(context); }
    public static int getAudioVolume(Context context) { return getCurrentVolume(context); }

    /** Sets the music stream's volume, kept within 0 and its maximum. */
    public static void setCurrentVolume(int volume) {
        AudioManager am = audio(null);
        if (am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
    }

    public static void setVolume(int volume) { setCurrentVolume(volume); }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        Context c = context != null ? context : KGCommonApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Connected over a mobile network (not Wi-Fi). */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ---- time ----

    /** Seconds as a play time: "m:ss" padded to "mm:ss", with hours when there are any. */
    public static String formatTime(Context context, long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
