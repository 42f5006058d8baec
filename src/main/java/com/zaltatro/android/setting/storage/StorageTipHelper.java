package com.zaltatro.android.setting.storage;

import android.app.Activity;

import com.zaltatro.android.setting.util.LowMemoryUtil;

/**
 * Warns the user when storage runs out for what the app was about to save: a song download that
 * failed for want of room, or a finished download that leaves too little free.
 */
public class StorageTipHelper {

    /** A song of {@code fileSize} bytes could not be saved; warns when storage has less room. */
    public static void checkSongSpace(Activity activity, long fileSize) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LowMemoryUtil.checkAndShowWarningTip(activity, fileSize);
    }

    /** Warns, at most once a run, when free storage fell below the low-space line. */
    public static void checkSpace(Activity activity, long requiredSize, int source) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LowMemoryUtil.checkAndShowTip(activity, requiredSize, source);
    }
}
