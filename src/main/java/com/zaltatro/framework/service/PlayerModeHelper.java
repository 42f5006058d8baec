package com.zaltatro.framework.service;

import android.content.Context;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Where the player plays: 1 on this device, other values on a connected (cross-platform) one. */
public class PlayerModeHelper {
    private static final String KEY_MODE = "player_output_mode";

    public static void setMode(Context context, int mode) {
        PreferenceManager2.getInstance().putInt(KEY_MODE, mode);
    }
}
