package com.zaltatro.android.app.miniapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

/** How many times the floating-window permission was asked for; the main screen stops at three. */
public class FloatPermissionCounter {

    private static final String PREFS = "float_permission";
    private static final String KEY_COUNT = "request_count";
    private static final FloatPermissionCounter INSTANCE = new FloatPermissionCounter();

    public static FloatPermissionCounter getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    public void setCount(int count) {
        prefs().edit().putInt(KEY_COUNT, count).apply();
    }

    private static SharedPreferences prefs() {
        return SystemUtils.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
