package com.zaltatro.common.prefs;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.BasePreference;

/** The video player's own settings: how MVs are decoded (0 automatic; 2 after a video the hardware decoder refused). */
public class PlayerPrefs extends BasePreference {

    private static final String KEY_DECODE_MODE = "mv_decode_mode";
    private static volatile PlayerPrefs sInstance;

    private PlayerPrefs(String name) {
        super(name);
    }

    public static PlayerPrefs getInstance() {
        if (sInstance == null) {
            synchronized (PlayerPrefs.class) {
                if (sInstance == null) {
                    sInstance = new PlayerPrefs(KGCommonApplication.getContext().getPackageName() + "_player");
                }
            }
        }
        return sInstance;
    }

    public void setDecodeMode(int mode) {
        writeInt(KEY_DECODE_MODE, mode);
    }

    public int getDecodeMode() {
        return readInt(KEY_DECODE_MODE, 0);
    }
}
