package com.zaltatro.android.download.state;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The MVs that went into the download list in this run, by their key (the MV's hash), so that the
 * MV pages can show them as downloading or downloaded; a deleted download drops its key.
 */
public class DownloadStateHelper {

    private static final Set<String> ADDED = Collections.synchronizedSet(new HashSet<String>());

    /** The MV's download was added. */
    public static void markAdded(String key) {
        if (!TextUtils.isEmpty(key)) {
            ADDED.add(key.toLowerCase());
        }
    }

    /** The MV's download was deleted. */
    public static void clearState(String key) {
        if (!TextUtils.isEmpty(key)) {
            ADDED.remove(key.toLowerCase());
        }
    }

    public static boolean isAdded(String key) {
        return !TextUtils.isEmpty(key) && ADDED.contains(key.toLowerCase());
    }

    // The same mark under the names the MV download helpers of other parts call it by.

    public static void markDownloaded(String key) {
        markAdded(key);
    }

    public static void onMvDownloaded(String key) {
        markAdded(key);
    }
}
