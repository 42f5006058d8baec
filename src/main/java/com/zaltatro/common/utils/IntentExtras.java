package com.zaltatro.common.utils;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Extras of an intent read without the failures of a bad one: a null intent, or extras that
 * can't be unparcelled (another app's classes), give the default.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    public static String getString(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static String getStringExtra(Intent intent, String key) { return getString(intent, key); }

    public static int getInt(Intent intent, String key, int defValue) {
        try {
            return intent == null ? defValue : intent.getIntExtra(key, defValue);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return defValue;
        }
    }

    public static int getIntExtra(Intent intent, String key, int defValue) { return getInt(intent, key, defValue); }

    public static long getLong(Intent intent, String key, long defValue) {
        try {
            return intent == null ? defValue : intent.getLongExtra(key, defValue);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return defValue;
        }
    }

    public static boolean getBoolean(Intent intent, String key, boolean defValue) {
        try {
            return intent == null ? defValue : intent.getBooleanExtra(key, defValue);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return defValue;
        }
    }

    public static Parcelable getParcelable(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getParcelableExtra(key);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static android.os.Bundle getBundle(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getBundleExtra(key);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static Object getExtra(Intent intent, String key) {
        try {
            return intent == null || intent.getExtras() == null ? null : intent.getExtras().get(key);
        } catch (RuntimeException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
