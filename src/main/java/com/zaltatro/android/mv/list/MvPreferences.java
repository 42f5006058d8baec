package com.zaltatro.android.mv.list;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The MV lists' own settings: whether the playlist and favorite guides are still to be shown.
 */
public class MvPreferences extends BasePreference {

    public static final String KEY_PLAYLIST_GUIDE = "mv_playlist_guide";
    public static final String KEY_FAVORITE_GUIDE = "mv_favorite_guide";

    private static volatile MvPreferences instance;

    private MvPreferences() {
        super("mv_preferences");
    }

    public static MvPreferences getInstance() {
        if (instance == null) {
            synchronized (MvPreferences.class) {
                if (instance == null) {
                    instance = new MvPreferences();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return readBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }
}
