package com.zaltatro.common;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * Records how shares end (done, failed, cancelled, per channel), under the tag of the web page
 * that is showing; that page also leaves here the callback that takes its screenshot share.
 */
public class ShareEventLogger {
    private static ShareEventLogger instance;

    private volatile String tag;
    private volatile ShareShotCallback shotCallback;

    /** Takes a share picture of the page whose topic is given. */
    public interface ShareShotCallback {
        void onShot(String topic);
    }

    public static synchronized ShareEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ShareEventLogger();
        }
        return instance;
    }

    /** The showing page's tag, or null when no web page shows. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setShotCallback(ShareShotCallback callback) {
        this.shotCallback = callback;
    }

    public ShareShotCallback getShotCallback() {
        return shotCallback;
    }

    /** Reports that a share on channel ended with result, under the showing page's tag. */
    public static void logEvent(String result, String channel) {
        ShareEventLogger logger;
        synchronized (ShareEventLogger.class) {
            logger = instance;
        }
        StatisticsEvent event = new StatisticsEvent();
        event.put("result", result);
        event.put("channel", channel);
        if (logger != null && logger.tag != null) {
            event.put("tag", logger.tag);
        }
        StatisticsReporter.report(event);
    }

    public static void logShareResult(String result, String channel) {
        logEvent(result, channel);
    }
}
