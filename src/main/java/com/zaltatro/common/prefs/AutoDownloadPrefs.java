package com.zaltatro.common.prefs;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The automatic downloads' settings: how many songs were downloaded on their own.
 */
public class AutoDownloadPrefs extends BasePreference {
    private static volatile AutoDownloadPrefs instance;

    private AutoDownloadPrefs() {
        super("auto_download");
    }

    public static AutoDownloadPrefs getInstance() {
        if (instance == null) {
            synchronized (AutoDownloadPrefs.class) {
                if (instance == null) {
                    instance = new AutoDownloadPrefs();
                }
            }
        }
        return instance;
    }

    public int getAutoDownloadCount() {
        return readInt("auto_download_count", 0);
    }
}
