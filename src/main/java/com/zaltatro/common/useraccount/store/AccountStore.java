package com.zaltatro.common.useraccount.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

/**
 * Keeps the signed-in account as plain JSON text (written by UserPrefs.saveFanxingToken) and its
 * token, in a preference file of its own.
 */
public class AccountStore {
    static final String PREFS_NAME = "account_store";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs() {
        return SystemUtils.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String accountJson) {
        prefs().edit().putString(KEY_ACCOUNT, accountJson).apply();
    }

    public static void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }
}
