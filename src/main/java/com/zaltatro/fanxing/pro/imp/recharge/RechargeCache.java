package com.zaltatro.fanxing.pro.imp.recharge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The recharge offers last loaded for the signed-in user; dropped when the user signs out. */
public class RechargeCache {
    private static final Map<String, String> CACHE = new HashMap<>();

    public static synchronized void put(String key, String value) {
        CACHE.put(key, value);
    }

    public static synchronized String get(String key) {
        return CACHE.get(key);
    }

    /** Drops every cached offer; context is unused and may be null. */
    public static synchronized void clear(Context context) {
        CACHE.clear();
    }
}
