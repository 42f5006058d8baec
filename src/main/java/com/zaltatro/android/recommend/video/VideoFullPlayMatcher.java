package com.zaltatro.android.recommend.video;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Records what the user did with a video (1 favourite, 2 download, 4 like, 5 and 6 share, 7 a
 * related page, 8 full screen) as one trace event: svar1 the action, ivar1 the video's id or
 * status, svar2 its key (hash, singer, title or owner) and fo the page it came from.
 */
public final class VideoFullPlayMatcher {

    static final EasyTraceEvent VIDEO_ACTION = new EasyTraceEvent(12600, "VIDEO_ACTION", "统计", "视频操作");

    private VideoFullPlayMatcher() {
    }

    /** Queues the record with the other trace events. */
    public static void saveRecord(int action, long id, Object key, String source) {
        BackgroundServiceUtil.trace(build(action, id, key, source));
    }

    /** Sends the record at once. */
    public static void report(int action, long id, Object key, String source) {
        StatisticsReporter.reportNow(build(action, id, key, source));
    }

    static EasyTraceTask build(int action, long id, Object key, String source) {
        EasyTraceTask task = new EasyTraceTask(VIDEO_ACTION);
        task.setSvar1(String.valueOf(action));
        task.setIvar1(String.valueOf(id));
        task.setSvar2(key == null ? null : String.valueOf(key));
        task.setFo(source);
        return task;
    }
}
