/*
 * Singleton implementation of ADPLI that forwards preload requests made after an ad loads to
 * PreloadManager.
 */
package com.qq.e.comm.plugin.preload2;

import com.qq.e.comm.pi.ADPLI;

import org.json.JSONArray;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class PreloadService implements ADPLI {

    private static volatile PreloadService instance;

    static {
        SdkLoadIndicator_55.trigger();
    }

    private PreloadService() {

    }

    public static PreloadService getInstance() {
        // Same double-checked lazy creation as PreloadManager, relying on the volatile field so
        // other threads see a fully built instance.
        if (instance == null) {
            synchronized (PreloadService.class) {
                if (instance == null) {
                    instance = new PreloadService();
                }
            }
        }
        return instance;
    }

    @Override
    public void preloadAfterAdLoaded(JSONArray preloadInfo, String traceId) {
        PreloadManager.getInstance().preload(preloadInfo, traceId);
    }
}
