/*
 * Stores and reads single values in the "share_data" preferences file. The typed put or get is
 * chosen from the runtime class of the value or of the default. Writes go through EditorCommitter,
 * which uses apply unless a commit is forced or apply cannot be found.
 */
package com.zaltatro.svapm.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPrefs {
    public SharedPrefs() {
    }

    public static void putValue(Context context, String name, Object value) {
        saveValue(context, name, value, false);
    }

    public static void saveValue(Context context, String name, Object value, boolean forceCommit) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Null and String values both go through putString. Types other than Integer, Boolean,
        // Float and Long, such as Double, are stored as their toString text.
        if (value != null && !(value instanceof String)) {
            if (value instanceof Integer) {
                edit.putInt(name, (Integer) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(name, (Boolean) value);
            } else if (value instanceof Float) {
                edit.putFloat(name, (Float) value);
            } else if (value instanceof Long) {
                edit.putLong(name, (Long) value);
            } else {
                edit.putString(name, value.toString());
            }
        } else {
            edit.putString(name, (String) value);
        }

        EditorCommitter.commitEditor(edit, forceCommit);
    }

    public static Object getValue(Context context, String name, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The default's type chooses the getter, so it must match how the key was written. A
        // default of an unlisted type, such as a Double, returns null without reading the file.
        if (defValue != null && !(defValue instanceof String)) {
            if (defValue instanceof Integer) {
                return sp.getInt(name, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(name, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(name, (Float) defValue);
            } else {
                return defValue instanceof Long ? sp.getLong(name, (Long) defValue) : null;
            }
        } else {
            return sp.getString(name, (String) defValue);
        }
    }

    private static class EditorCommitter {
        /**
         * Looked up once, when the nested class loads. It is null if Editor has no public apply
         * method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private EditorCommitter() {
        }

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void commitEditor(SharedPreferences.Editor editor, boolean forceCommit) {
            try {
                // Any exception from the reflective apply is swallowed, and the code falls through
                // to a synchronous commit, so the edit is still written.
                if (!forceCommit && applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
            }

            editor.commit();
        }
    }
}
