/*
 * Holds the app id and placement id for the splash ad SDK in a lazily created, process-wide
 * singleton. Callers store both ids with setIds, read them back, and clear them.
 */
package com.zaltatro.android.app.boot.gdt;

import android.text.TextUtils;

/**
 * 广点通广告id信息
 *
 */
public class GdtAdInfo {
    private static volatile GdtAdInfo sInstance;
    private GdtAdInfo() {

    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created even when
     * threads race.
     */
    public static GdtAdInfo getInstance () {
        if (sInstance == null) {
            synchronized (GdtAdInfo.class) {
                if (sInstance == null) {
                    sInstance = new GdtAdInfo();
                }
            }
        }
        return sInstance;
    }

    private String appId;
    private String placementId;

    public void setIds(String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
    }

    /**
     * Never creates the instance. It is true only when the instance exists and has a non-empty app
     * id; the placement id is not checked.
     */
    public static boolean isAvailable() {
        if (sInstance == null) return false;
        return !TextUtils.isEmpty(sInstance.appId);
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void clear() {
        appId = null;
        placementId = null;
    }
}
