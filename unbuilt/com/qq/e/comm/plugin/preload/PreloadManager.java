/*
 * Singleton TGSPPI that passes download, preload and listener calls unchanged to the single
 * OrderCacheManager instance and adds no logic of its own. The static block fires the load
 * indicator, then fetches the loader and builds the manager, so both are set before getInstance
 * can return.
 */
package com.qq.e.comm.plugin.preload;

import android.content.Context;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.pi.TGSPPI;
import com.qq.e.comm.plugin.tgsplash.cache.OrderCacheManager;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 预加载
 */
@SdkMark(code = 55)
public class PreloadManager implements TGSPPI {

    private static final PreloadManager instance;
    private static final OrderCacheManager loader;

    static {
        SdkLoadIndicator_55.trigger();
        loader = OrderCacheManager.getInstance();
        instance = new PreloadManager();
    }

    /**
     * Private so that the static instance stays the only one.
     */
    private PreloadManager() {

    }

    public static TGSPPI getInstance() {
        return instance;
    }

    @Override
    public void downloadRes(String url, boolean isWifi) {
        loader.downloadRes(url, isWifi);
    }

    @Override
    public void preload(Context context, String posId, String apkUrl, LoadAdParams loadAdParams) {
        loader.preload(context, posId, apkUrl, loadAdParams);
    }

    @Override
    public void setPreloadListener(ADListener adListener) {
        loader.setPreloadListener(adListener);
    }
}
