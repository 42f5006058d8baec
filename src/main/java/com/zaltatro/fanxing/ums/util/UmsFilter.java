package com.zaltatro.fanxing.ums.util;

import android.content.Context;

import com.zaltatro.fanxing.ums.stats.UmsEventReporter;

/**
 * Reports to the live statistics server how many playlist messages (msgtype 252) a chat sent;
 * none is reported for a count below 1. The post runs off the caller's thread.
 */
public class UmsFilter {

    /** The statistics event of sent playlist messages; the count goes as its statistics value. */
    static final String EVENT_SEND_TIMES = "chat_playlist_send_times";

    public static void sendTimes(Context context, final int times) {
        if (context == null || times < 1) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UmsEventReporter.reportEvent(appContext, EVENT_SEND_TIMES, String.valueOf(times), null, null);
            }
        }, "ums-send-times").start();
    }
}
