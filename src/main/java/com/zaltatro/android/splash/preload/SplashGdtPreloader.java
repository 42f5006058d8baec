/*
 * Starts splash ad preloads through TGSplashPreloader from a lazily created singleton.
 * preloadSplash filters the input with the inherited checks, loads the ready ads at once as a
 * normal load, and loads the valid ads three seconds later as a hot-start load. preloadHotStart
 * loads the given list as hot start without filtering. Every load also reports a statistics event
 * and, on a background thread, generates images for special-type ads.
 */
package com.zaltatro.android.splash.preload;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.SplashBitmapWriter;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.splash.SplashADPreloadListener;
import com.qq.e.tg.splash.TGSplashPreloader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class SplashGdtPreloader extends SplashAdFilter {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile SplashGdtPreloader instance;

    /**
     * Replaced on every loadAds call; only the latest preloader is referenced.
     */
    private TGSplashPreloader preloader;

    private SplashGdtPreloader() {
    }

    public static SplashGdtPreloader getInstance() {
        if (instance == null) {
            synchronized (SplashGdtPreloader.class) {
                if (instance == null) {
                    instance = new SplashGdtPreloader();
                }
            }
        }
        return instance;
    }

    /**
     * 广点通预加载
     *
     * @param splashes 预加载对象
     */
    public void preloadSplash(List<SplashAd> splashes) {
        List<SplashAd> readySplashes = filterReady(splashes);
        List<SplashAd> validSplashes = filterValid(splashes);

        // An ad passing both checks is in both lists and so takes part in both loads.
        if (readySplashes != null && !readySplashes.isEmpty()) {
            loadAds(readySplashes, false);
        }

        if (validSplashes != null && !validSplashes.isEmpty()) {
            // The delayed load runs on the timer's thread three seconds later; no subscription is
            // kept, so it cannot be cancelled here.
            Observable.timer(3L, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    loadAds(validSplashes, true);
                }
            });
        }
    }

    /**
     * 预加载开屏，前台预加载
     *
     * @param splashes 预加载对象
     */
    public void preloadHotStart(List<SplashAd> splashes) {
        loadAds(splashes, true);
    }

    private void loadAds(final List<SplashAd> splashes, final boolean foreSplash) {
        // The preload request itself carries no per-ad data; the list is used only for logging and
        // image generation below.
        LoadAdParams adParams = SplashUtils.buildAdParams();
        if (foreSplash) {
            adParams.setHotStart(true);
        }

        // Both callbacks only log, and only when DebugLog.isDebug is set, so a failed preload has
        // no effect on later steps.
        SplashADPreloadListener preLoadListener = new SplashADPreloadListener() {
            @Override
            public void onError(AdError adError) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("SplashGdtPreLoader", String.format(Locale.CHINA, "gdtOnNoAD,AdError:errorCode:%d,errorMsg:%s", adError.getErrorCode(), adError.getErrorMsg()));
                }
            }

            @Override
            public void onLoadSuccess() {
                if (DebugLog.isDebug) {
                    DebugLog.debug("SplashGdtPreLoader", "onLoadSuccess(),splashIds:" + String.valueOf(splashes));
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("SplashGdtPreLoader", "foreSplash:" + foreSplash);
                }
            }
        };

        preloader = new TGSplashPreloader(KGApplication.getContext(),
                "YOUR_GDT_APP_ID",
                "YOUR_GDT_POS_ID", adParams);
        preloader.execute(preLoadListener);

        // svar1 is "1" for a hot-start load and "0" otherwise.
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys
                .SPLASH_GDT_PRELOAD).setSvar1(foreSplash ? "1" : "0"));

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs once execute has been called, not after the preload finishes; an
                // IOException for one ad is printed and the loop moves on to the next.
                for (SplashAd splash : splashes) {
                    if (splash != null && splash.isSpecialType()) {
                        try {
                            new SplashBitmapWriter().generateImage(splash.getId());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
