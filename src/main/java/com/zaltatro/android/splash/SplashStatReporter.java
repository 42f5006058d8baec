/*
 * Sends one splash statistics event after a delay, with the boolean encoded as "1" or "0".
 * getInstance returns a new object on every call. reportAfterDelay starts an Rx timer and sends
 * the event when it fires.
 */
package com.zaltatro.android.splash;

import com.zaltatro.android.app.KGApplication;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * @ClassName: SplashStatReporter
 * @Description: 闪屏 的统计上报逻辑类
 */
public class SplashStatReporter {

    private SplashStatReporter() {
    }

    public static SplashStatReporter getInstance() {
        return new SplashStatReporter();
    }

    public void reportAfterDelay(boolean b, int delay) {
        // The delay is in seconds. Observable.timer emits once on Rx's computation scheduler by
        // default, so the send happens off the calling thread.
        Observable.timer(delay, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                StatisticsEvent ev = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.SPLASH_STAT)
                        .setSvar1(b ? "1" : "0");
                StatisticsReporter.send(ev);
            }
        });

    }
}
