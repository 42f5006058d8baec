package com.zaltatro.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;
import java.util.Set;

/**
 * Moves the values that older versions kept in the app's default preferences file into
 * PreferenceManager2's file, once: a value already there wins, and the old file is emptied.
 */
public class PreferenceMigrator {

    public static void migrate() {
        Context context = KGCommonApplication.getContext();
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> values = old.getAll();
        if (values.isEmpty()) {
            return;
        }
        SharedPreferences current = PreferenceManager2.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = current.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (current.contains(key)) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) value;
                editor.putStringSet(key, set);
            }
        }
        if (editor.commit()) {
            old.edit().clear().commit();
        }
    }
}
