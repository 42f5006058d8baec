package com.zaltatro.common.module.fm;

import com.zaltatro.common.preferences.BasePreference;

/** The radio's own settings, among them the last location fix that the local stations follow. */
public class FmSettings extends BasePreference {

    private static volatile FmSettings instance;

    private FmSettings() {
        super("fm_settings");
    }

    public static FmSettings getInstance() {
        if (instance == null) {
            synchronized (FmSettings.class) {
                if (instance == null) {
                    instance = new FmSettings();
                }
            }
        }
        return instance;
    }

    public boolean putFloat(String key, float value) {
        return writeFloat(key, value);
    }

    public boolean putString(String key, String value) {
        return writeString(key, value);
    }
}
