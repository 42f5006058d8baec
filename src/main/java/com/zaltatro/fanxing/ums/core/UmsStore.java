package com.zaltatro.fanxing.ums.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The live-service statistics' own saved values: the channel id and named values. */
public class UmsStore {
    static final String PREFS_NAME = "fx_ums";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setChannelId(Context context, int channelId) {
        prefs(context).edit().putInt("channel_id", channelId).apply();
    }

    /** The saved value under the key; "" without one. */
    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
