package com.zaltatro.common.msgcenter.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/** When each user's messages were last checked with the server (seconds), kept across starts; 0 before the first. */
public class CheckTimeStore {

    private static final CheckTimeStore INSTANCE = new CheckTimeStore();

    public static CheckTimeStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences("msg_check_time", Context.MODE_PRIVATE);
    }

    public long getLastCheckTime(long uid) {
        return prefs().getLong(String.valueOf(uid), 0);
    }

    public void setLastCheckTime(long uid, long time) {
        prefs().edit().putLong(String.valueOf(uid), time).apply();
    }
}
