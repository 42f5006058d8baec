package com.zaltatro.android.app.miniapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

/** The mini-app switches the user sets (microphone and sound connection, the menu's red dot), kept on the device. */
public class MiniAppConfig {

    private static final String PREFS = "miniapp_config";
    private static final MiniAppConfig INSTANCE = new MiniAppConfig();

    public static MiniAppConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs() {
        return SystemUtils.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
