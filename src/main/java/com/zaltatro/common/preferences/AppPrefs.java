package com.zaltatro.common.preferences;

/** The app's own settings: whether the cloud lists sync. */
public class AppPrefs extends BasePreference {

    private static volatile AppPrefs instance;

    private AppPrefs() {
        super("app_prefs");
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public boolean getSyncFlag() {
        return readBoolean("sync_flag", true);
    }
}
