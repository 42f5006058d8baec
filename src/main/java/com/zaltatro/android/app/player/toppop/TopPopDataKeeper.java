/*
 * Keeps two independent cached query responses, current and alternate, in a lazily created
 * singleton. Each response is stored with the entity it answered and the elapsedRealtime at which
 * it was cached. It also holds one external result listener. A lookup returns a cached result only
 * if the query entity matches, the cache age is within the retry-delay window, and the result is
 * valid. The returned object is flagged as cache data.
 */
package com.zaltatro.android.app.player.toppop;

import android.os.SystemClock;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.common.utils.DebugLog;

/**
 * 顶部弹层 - 数据缓存与监听器管理器（单例）
 */
public class TopPopDataKeeper {

    private FanxingQueryEntity entity;
    private FanxingQueryV3Result result;
    /**
     * A value of -1 marks a slot that was never cached; clear() restores it.
     */
    private long timestamp = -1;

    private FanxingQueryEntity altEntity;
    private FanxingQueryV3Result altResult;
    private long altTimestamp = -1;

    private String listenerKey;
    private TopPopPanelController.PanelAdResult
            listener;
    /**
     * The field is volatile so the double-checked locking in getInstance() publishes a fully built
     * instance.
     */
    private static volatile TopPopDataKeeper INSTANCE = null;

    public static TopPopDataKeeper getInstance() {
        if (INSTANCE == null) {
            synchronized (TopPopDataKeeper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TopPopDataKeeper();
                }
            }
        }
        return INSTANCE;
    }

    /** 缓存当前响应数据 */
    public void cacheCurrent(FanxingQueryEntity e, FanxingQueryV3Result r) {
        this.entity = e;
        this.result = r;
        // elapsedRealtime is monotonic, so changes to the wall clock do not shorten or extend the
        // cache age.
        this.timestamp = elapsedRealtime();
    }

    /** 缓存备用响应数据 */
    public void cacheAlternate(FanxingQueryEntity e, FanxingQueryV3Result r) {
        this.altEntity = e;
        this.altResult = r;
        this.altTimestamp = elapsedRealtime();
    }

    /** 设置外部结果监听器 */
    public void setListener(String key, TopPopPanelController.PanelAdResult l) {
        this.listenerKey = key;
        this.listener = l;
    }

    /** 获取备用缓存（距上次缓存在 retryDelay 秒内） */
    public FanxingQueryV3Result getAlternateCachedResult(FanxingQueryEntity e) {
        if (e == null) {
            return null;
        }
        // The absolute difference is taken, so the -1 sentinel yields a very large age, which
        // fails the window check.
        long deltaTime = Math.abs(altTimestamp - elapsedRealtime());
        if (DebugLog.isEnabled()) {
            DebugLog.print("TopPopDataKeeper", "timeInterval:" + deltaTime);
        }
        // The window is retryDelay seconds. For example, a retryDelay of 30 accepts ages under
        // 30000 ms.
        if (altEntity != null && e.isSameAs(altEntity)
                && deltaTime < 1 * TopPopPanelController.getRetryDelay() * 1000) {
            if (altResult != null
                    && altResult.isValid()) {
                // The flag is set on the cached instance itself, so it stays true on any later use
                // of that object.
                altResult.isCacheData = true;
                return altResult;
            }
        }
        return null;
    }

    /** 获取缓存（距上次缓存在 retryDelay 秒内） */
    public FanxingQueryV3Result getCachedResult(FanxingQueryEntity e) {
        // A scale of 1.0 gives the same window as the alternate lookup.
        return getCachedResultWithinTtl(e, 1.0f);
    }

    /** 获取缓存（距上次缓存在 ttlScale × retryDelay 秒内） */
    public FanxingQueryV3Result getCachedResultWithinTtl(FanxingQueryEntity e, float ttlScale) {
        if (e == null) {
            return null;
        }
        long deltaTime = Math.abs(timestamp - elapsedRealtime());
        if (DebugLog.isEnabled()) {
            DebugLog.print("TopPopDataKeeper", "timeInterval:" + deltaTime);
        }
        // For example, a ttlScale of 0.5 with a retryDelay of 10 accepts only ages under 5000 ms.
        if (entity != null && e.isSameAs(entity)
                && deltaTime < ttlScale * TopPopPanelController.getRetryDelay() * 1000) {
            if (result != null
                    && result.isValid()) {
                result.isCacheData = true;
                return result;
            }
        }
        return null;
    }

    /** 获取外部结果监听器（key 未参与查找） */
    public TopPopPanelController.PanelAdResult getListener(String key) {
        return listener;
    }

    /** 清空所有缓存 */
    public void clear() {
        entity = null;
        result = null;
        timestamp = -1;
        altEntity = null;
        altResult = null;
        altTimestamp = -1;
        // Clearing the cache also drops the listener, unlike clearListener(), which leaves the
        // cached data in place.
        listenerKey = null;
        listener = null;
    }

    /** 仅清空监听器 */
    public void clearListener() {
        listenerKey = null;
        listener = null;
    }

    /** 重置监听器的 bannerBean（但保留监听器对象） */
    public void resetListenerResult() {
        if (listener == null) {
            return;
        }
        // The listener stays registered; only its last bannerBean is dropped.
        listener.bannerBean = null;
    }

    private long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
