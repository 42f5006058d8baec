package com.zaltatro.android.common.utils;

import com.zaltatro.common.utils.NetworkUtils;

/**
 * Whether a song has a file on this device, from its two flags (downloaded, and kept in the local
 * cache or as a local file), and whether the app is in offline mode, where only such songs play.
 */
public final class DownloadStateUtils {
    private DownloadStateUtils() {
    }

    /** A song downloaded, or kept on this device otherwise, has a file that plays without the network. */
    public static boolean isDownloaded(boolean downloaded, boolean local) {
        return downloaded || local;
    }

    /** The same from a song's states: download state 1 is downloaded (2 downloading, 0 none), cache state 1 is cached. */
    public static boolean isDownloaded(int downloadState, int cacheState) {
        return isDownloaded(downloadState == 1, cacheState == 1);
    }

    public static boolean hasLocalFile(boolean downloaded, boolean local) {
        return isDownloaded(downloaded, local);
    }

    public static boolean isLocalPlayable(boolean downloaded, boolean local) {
        return isDownloaded(downloaded, local);
    }

    public static boolean a(boolean downloaded, boolean local) {
        return isDownloaded(downloaded, local);
    }

    /** The user switched the app to offline mode: lists offer what is on the device. */
    public static boolean isOfflineMode() {
        return NetworkUtils.isOffNet();
    }

    public static boolean isOffNetMode() {
        return isOfflineMode();
    }

    public static boolean isOfflineListenMode() {
        return isOfflineMode();
    }
}
