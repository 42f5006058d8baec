package com.zaltatro.framework.operation.track;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Sends the traces of the screens' operations through the statistics reporter. The several names
 * are the ones the screens call: an item alone, an item with its source (fo), or a built event.
 */
public class TrackOperation {
    static final EasyTraceEvent PLAY_MODE_STATS = new EasyTraceEvent(19013, "PLAY_MODE_STATS", "统计", "播放模式使用");

    public void track(StatisticsItem item) {
        BackgroundServiceUtil.trace(item);
    }

    public void trace(StatisticsItem item, String source) {
        BackgroundServiceUtil.trace(item, source);
    }

    public void report(StatisticsItem item, String source) {
        BackgroundServiceUtil.trace(item, source);
    }

    public void record(StatisticsItem item, String source) {
        BackgroundServiceUtil.trace(item, source);
    }

    public void upload(StatisticsEvent event) {
        BackgroundServiceUtil.trace(event);
    }

    /**
     * How often each play mode (2, 1 and 3) was chosen, and for how many hours each was used, in
     * one trace: the counts in svar1 and the hours in svar2, both in that order.
     */
    public void sendPlayModeStats(int count2, int count1, int count3, int hours2, int hours1, int hours3) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), PLAY_MODE_STATS);
        task.setSvar1(count2 + "," + count1 + "," + count3);
        task.setSvar2(hours2 + "," + hours1 + "," + hours3);
        BackgroundServiceUtil.trace(task);
    }
}
