package com.zaltatro.common.filemanager.service.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Text values kept across runs in a preferences file of their own, one object a file name. */
public class FilePreferences {
    private static final Map<String, FilePreferences> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;

    private FilePreferences(Context context, String fileName) {
        prefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static synchronized FilePreferences getInstance(Context context, String fileName) {
        FilePreferences instance = INSTANCES.get(fileName);
        if (instance == null) {
            instance = new FilePreferences(context, fileName);
            INSTANCES.put(fileName, instance);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The value kept under the key, or null when there is none. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
