package com.zaltatro.android.app.miniapp.engine.download;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.route.AppRouteEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The route entries of the mini apps whose packages are on the phone, by app id, for this
 * process. An entry is usable (isValid) while its unpacked package directory still exists.
 */
public final class MiniAppCache {

    private static final Map<String, AppRouteEntity> ENTRIES = new HashMap<>();

    private MiniAppCache() {
    }

    /** Keeps the entry of a package that was downloaded and unpacked. */
    public static synchronized void put(String appId, AppRouteEntity entity) {
        if (!TextUtils.isEmpty(appId) && entity != null) {
            ENTRIES.put(appId, entity);
        }
    }

    /** The entry kept for the app, or null. */
    public static synchronized AppRouteEntity get(String appId) {
        return appId == null ? null : ENTRIES.get(appId);
    }

    public static AppRouteEntity getCachedEntity(String appId) {
        return get(appId);
    }

    public static AppRouteEntity getEntity(String appId) {
        return get(appId);
    }

    public static AppRouteEntity getCachedInfo(String appId) {
        return get(appId);
    }

    public static synchronized void remove(String appId) {
        if (appId != null) {
            ENTRIES.remove(appId);
        }
    }

    public static void removeCache(String appId) {
        remove(appId);
    }

    /** Forgets every entry (the mini app files were cleared). */
    public static synchronized void clear() {
        ENTRIES.clear();
    }

    /** True when the entry is there and its package directory is still on the phone. */
    public static boolean isValid(AppRouteEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getAppPath())) {
            return false;
        }
        return new File(entity.getAppPath()).exists();
    }

    public static boolean isAvailable(AppRouteEntity entity) {
        return isValid(entity);
    }
}
