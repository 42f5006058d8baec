/*
 * Chooses the splash first-play order. It stops early, returning false, when the load params say
 * to skip first play or a splash has already been played today. Otherwise it walks the locally
 * cached orders in list order and takes the first available one that is not a blocked oneshot and
 * whose material is ready, when material checks are on. Every available order is set on
 * SplashManager before these checks, so a rejected candidate stays set until a later one replaces
 * it.
 */
package com.qq.e.comm.plugin.tgsplash.realtime;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.plugin.preload.download.MaterialReadyChecker;
import com.qq.e.comm.plugin.ssp.OrderSource;
import com.qq.e.comm.plugin.tgsplash.SplashManager;
import com.qq.e.comm.plugin.tgsplash.order.SplashOrderValidity;
import com.qq.e.comm.plugin.tgsplash.report.SplashReporter;
import com.qq.e.comm.plugin.tgsplash.video.SplashPolicy;
import com.qq.e.comm.util.GDTLogger;

import java.util.List;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 第一刷选单器。
 */
@SdkMark(code = 55)
public class FirstPlaySelector extends OrderSelector {
    static {
        // Runs once, when the class is initialized, before any select call.
        SdkLoadIndicator_55.trigger();
    }

    @Override
    protected boolean select() {
        // Returning false hands selection on to the next selector; each false path reports
        // FIRST_PLAY without an order.
        LoadAdParams loadAdParams = config.loadAdParams;
        // The skip checks come first, so a skipped load never reads the day record or the order
        // list.
        if (SplashPolicy.shouldSkipFirstPlay(loadAdParams)) {
            GDTLogger.d("热启动不选第一刷，继续选单---");
            selectionReporter.report(SelectMode.FIRST_PLAY);
            return false;
        }

        // 第一刷每天只能播放一次，所以如果今天已经播放过，则不选第一刷
        if (SplashOrderValidity.hasPlayedToday()) {
            GDTLogger.d("今天已经播过闪屏不选第一刷，继续选单---");
            selectionReporter.report(SelectMode.FIRST_PLAY);
            return false;
        }

        boolean isFirst = false;
        // A null or empty list skips the loop and falls through to the failure report at the end.
        List<OrderSource> ordersList = LocalSplashAds.orders;
        if (null != ordersList && ordersList.size() > 0) {
            // A successful order ends the loop, so it stays set on SplashManager.
            for (OrderSource order : ordersList) {
                // Unavailable orders are passed over without any report.
                if (SplashOrderValidity.isOrderAvailable(order)) {
                    GDTLogger.d("本地成功获取第一刷订单号码信息");
                    order.setLocalFlag(order.getLocalFlag());
                    SplashManager.getInstance().setOrder(order);
                    if (SplashManager.getInstance().isOneShot()) {
                        // setOrder has already run, so a blocked oneshot order stays set on
                        // SplashManager; the break leaves isFirst false.
                        if (SplashPolicy.isOneShotBlocked(loadAdParams)) {
                            GDTLogger.d("oneshot 广告被屏蔽，继续选单");
                            SplashReporter.report(
                                    1310221, config, order, -1L, Integer.MAX_VALUE
                            );
                            break;
                        }
                    }
                    // isFirst is set only after the material check passes.
                    SplashReporter.report(1310203, config, order, -1L, Integer.MAX_VALUE);

                    // 第一刷广告需要检查素材
                    if (SplashPolicy.isMaterialCheckEnabled()) {
                        // A not-ready order reports -1011, and the loop moves on. With two
                        // available orders where the first lacks material, the second can still be
                        // selected.
                        if (!MaterialReadyChecker.isReady(order)) {
                            GDTLogger.e("FirstPlaySelector: 素材未准备完毕，所以第一单选单失败");
                            SplashReporter.report(1310222, -1102, order, config);
                            selectionReporter.report(-1011, "素材未准备完毕");
                            // 如果第一单素材检查失败，不要 diss & break，可以继续选单
                            continue;
                        }
                    }

                    isFirst = true;
                    GDTLogger.d("FirstPlaySelector: 选单成功");
                    SplashReporter.report(1310223, -1102, order, config);
                    selectionReporter.report(SelectMode.FIRST_PLAY, order);
                    break;
                }
            }
        }
        // Reached with isFirst false after an empty list, no available order, a blocked oneshot,
        // or every candidate failing the material check.
        if (!isFirst) {
            GDTLogger.d("第一刷订单获取失败，继续选单--");
            selectionReporter.report(SelectMode.FIRST_PLAY);
        }
        return isFirst;
    }
}
