package com.zaltatro.android.app.eq.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The virtual-surround and multi-room pages' flags: red dots and tips that show until the user has
 * seen them ({@link #markShown}), and flags that a page sets and another clears.
 */
public class VirSurroundPrefs {

    private static final Map<String, VirSurroundPrefs> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;

    private VirSurroundPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized VirSurroundPrefs of(VirSurroundPrefsKey key) {
        String name = key.getFileName();
        VirSurroundPrefs instance = INSTANCES.get(name);
        if (instance == null) {
            Context context = SystemUtils.getApplicationContext();
            instance = new VirSurroundPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public static VirSurroundPrefs getInstance(VirSurroundPrefsKey key) {
        return of(key);
    }

    public static VirSurroundPrefs with(VirSurroundPrefsKey key) {
        return of(key);
    }

    public boolean contains(String name) {
        return prefs.contains(name);
    }

    public void remove(String name) {
        prefs.edit().remove(name).apply();
    }

    public boolean isFlagSet(String name) {
        return prefs.getBoolean(name, false);
    }

    /** The tip or red dot hasn't been seen yet. */
    public boolean needShow(String name) {
        return !prefs.getBoolean(name, false);
    }

    public boolean shouldShow(String name) {
        return needShow(name);
    }

    public void markShown(String name) {
        prefs.edit().putBoolean(name, true).apply();
    }
}
