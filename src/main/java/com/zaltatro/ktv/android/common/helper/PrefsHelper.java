package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.common.preferences.BasePreference;

/** The sing module's own saved settings: plain values by key. */
public class PrefsHelper extends BasePreference {
    private static volatile PrefsHelper instance;

    private PrefsHelper(String name) {
        super(name);
    }

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper("ktv_prefs");
                }
            }
        }
        return instance;
    }

    public boolean putString(String key, String value) {
        return writeString(key, value);
    }

    public boolean putLong(String key, long value) {
        return writeLong(key, value);
    }
}
