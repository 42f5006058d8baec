package com.zaltatro.framework.statistics.paylog;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The pay log of a fee prompt (the download pages' VIP dialogs): when the flow started, the
 * user's music VIP type, its result and whether it finished. send() reports what was set, with
 * the time taken since the start, and clears it for the next flow.
 */
public final class StatsSender {

    private static long startTime;
    private static int musicVipType;
    private static int resultCode;
    private static boolean finished;

    private StatsSender() {
    }

    public static synchronized void setStartTime(long time) {
        startTime = time;
    }

    public static synchronized void setMusicVipType(int type) {
        musicVipType = type;
    }

    public static synchronized void setResultCode(int code) {
        resultCode = code;
    }

    public static synchronized void setFinished(boolean done) {
        finished = done;
    }

    public static synchronized void send() {
        StatisticsEvent event = new StatisticsEvent()
                .put("start_time", startTime)
                .put("duration", startTime > 0 ? System.currentTimeMillis() - startTime : 0L)
                .put("vip_type", (long) musicVipType)
                .put("result", (long) resultCode)
                .put("finished", finished ? "1" : "0");
        StatisticsReporter.report(event);
        startTime = 0L;
        musicVipType = 0;
        resultCode = 0;
        finished = false;
    }
}
