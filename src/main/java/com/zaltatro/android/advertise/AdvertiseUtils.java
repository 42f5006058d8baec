package com.zaltatro.android.advertise;

import android.text.TextUtils;

import com.zaltatro.android.advertise.protocol.AdReportProtocol;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helpers for the ads the app shows itself.
 */
public class AdvertiseUtils {

    /**
     * Calls an ad's third-party tracking link (its expose or click address) with a GET on an IO
     * thread; an empty link is skipped.
     */
    public static void send(final String trackUrl) {
        if (TextUtils.isEmpty(trackUrl)) {
            return;
        }
        Observable.just(trackUrl).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String url) {
                return new AdReportProtocol().request(url);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer statusCode) {
                DebugLog.log("AdvertiseUtils", "track " + trackUrl + " status:" + statusCode);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        });
    }
}
