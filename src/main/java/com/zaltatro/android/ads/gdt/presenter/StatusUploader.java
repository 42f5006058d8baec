/*
 * Sends report URLs for ad status changes. findReportParam picks the entry whose type matches a
 * status code. upload then fires the HTTP request on an IO thread and logs either the returned
 * status code or the error. upload returns before the request runs, and no subscription is kept,
 * so a report cannot be cancelled or awaited.
 */
package com.zaltatro.android.ads.gdt.presenter;

import android.text.TextUtils;

import com.zaltatro.android.ads.gdt.bean.ReportParam;
import com.zaltatro.android.advertise.protocol.AdReportProtocol;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StatusUploader {


    /**
     * Linear search in which the first entry with a matching type wins. Gives null for a null or
     * empty list or when no type matches, and upload accepts that null.
     */
    public static ReportParam findReportParam(List<ReportParam> reportParams, int statusCode) {
        if (reportParams == null || reportParams.isEmpty()) {
            return null;
        }
        for (ReportParam reportParam : reportParams) {
            if (reportParam.getType() == statusCode) {
                return reportParam;
            }
        }
        return null;
    }

    public void upload(final ReportParam reportParam) {
        // Nothing is sent when there is no param or no URL, so passing an unmatched
        // findReportParam result is harmless.
        if(reportParam==null||TextUtils.isEmpty(reportParam.getReportUrl())){
            if (DebugLog.isDebug) {
                DebugLog.d("StatusUploader", "upload return ");
            }
            return;
        }
        // The request runs when subscribe is called, not when the Observable is created.
        // subscribeOn moves that blocking network call off the caller's thread.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitStatusCode((Subscriber)o);
            }

            public void emitStatusCode(Subscriber<? super Integer> subscriber) {
                // 上报
                String reportUrl = reportParam.getReportUrl();
                AdReportProtocol advertiseApi = new AdReportProtocol();
                // The protocol call blocks until the server answers. Its Integer result is emitted
                // once, and the stream then completes.
                Integer statusCode = advertiseApi.request(reportUrl);
                subscriber.onNext(statusCode);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        logStatusCode((Integer)o);
                    }

                    public void logStatusCode(Integer statusCode) {
                        DebugLog.log("StatusUploader", "statusCode:" + statusCode);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        logError((Throwable)o);
                    }

                    public void logError(Throwable throwable) {
                        DebugLog.e(throwable);
                    }
                });
    }
}
