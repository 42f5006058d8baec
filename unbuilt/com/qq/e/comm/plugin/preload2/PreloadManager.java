/*
 * Process-wide entry point that hands a JSON array of preload entries to a PreloadDispatcher,
 * which is built lazily with a WxMiniProgramPreloader and an ExtraPreloader registered.
 */
package com.qq.e.comm.plugin.preload2;

import com.qq.e.comm.util.GDTLogger;

import org.json.JSONArray;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class PreloadManager {
    private static volatile PreloadManager instance;
    private PreloadDispatcher preloader;

    static {
        SdkLoadIndicator_55.trigger();
    }

    private PreloadManager() {

    }

    /**
     * Double-checked locking on the volatile field creates one instance even when several threads
     * call this at once.
     */
    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    private synchronized void initHandlers() {
        if (preloader == null) {
            preloader = new PreloadDispatcher();
            preloader.register(new WxMiniProgramPreloader());
            preloader.register(new ExtraPreloader());
        }
    }


    /**
     * 根据广告信息，进行拉前加载
     */
    public void preload(JSONArray preloadInfo, String traceId) {
        GDTLogger.d("SDK invoke preloadAfterAdLoaded");
        // Null or empty input returns before the dispatcher is created, so nothing is built until
        // there is work.
        if (preloadInfo == null || preloadInfo.length() == 0) {
            return;
        }
        initHandlers();
        preloader.dispatch(preloadInfo, traceId);
    }
}
