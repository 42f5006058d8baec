package com.zaltatro.framework.setting.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/** A value per named module that web pages may read and set (0 when never set), kept in preferences. */
public class ModuleSettings {

    private static volatile ModuleSettings instance;

    private final SharedPreferences prefs;

    private ModuleSettings() {
        prefs = KGCommonApplication.getContext().getSharedPreferences("module_settings", Context.MODE_PRIVATE);
    }

    public static ModuleSettings getInstance() {
        if (instance == null) {
            synchronized (ModuleSettings.class) {
                if (instance == null) {
                    instance = new ModuleSettings();
                }
            }
        }
        return instance;
    }

    public int getValue(String module) {
        return prefs.getInt(module, 0);
    }

    public void setValue(String module, int value) {
        prefs.edit().putInt(module, value).apply();
    }
}
