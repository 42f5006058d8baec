/*
 * Measures play time between a start and a stop that share a tag, then reports the duration and
 * watched percentage to three statistics channels: a UmsAgent event, an EasyTraceTask through
 * StatisticsReporter, and VideoViewReportProtocol. All state is static, so one measurement runs at
 * a time: a new start discards any pending one, and stop clears the state whether or not it
 * reported.
 */
package com.zaltatro.android.app.tabting.layout;

import android.text.TextUtils;

import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.protocol.VideoViewReportProtocol;

public class PlayDurationTracker {

    /**
     * Wall-clock milliseconds set by start, read only when stop finds a matching tag.
     */
    private static long startTime;

    public static String currentTag;
    public static long durationMs;
    public static int percent;

    /**
     * @param currentTag 开始打点的当前Tag
     */
    public static void start(String currentTag) {
        reset();
        PlayDurationTracker.currentTag = currentTag;
        startTime = System.currentTimeMillis();
    }

    /**
     * @param currentTag    开始打点的当前Tag
     * @param songId        点击的ID
     * @param traceType     打点类型
     * @param totalDuration 总时长(毫秒)
     */
    public static void stop(String currentTag, String songId, String traceType, long totalDuration, boolean isFullscreen) {
        // Reports only when a start with this same non-empty tag is pending; a stop with another
        // tag, or a second stop, sends nothing.
        if (!TextUtils.isEmpty(PlayDurationTracker.currentTag) && TextUtils.equals(PlayDurationTracker.currentTag, currentTag)) {
            PlayDurationTracker.durationMs = System.currentTimeMillis() - startTime;
            // A rounded-up percentage: 4500 ms of a 10000 ms video gives ceil(45.0) =
            // 45. A zero totalDuration gives Integer.MAX_VALUE, or 0 when durationMs is also 0.
            PlayDurationTracker.percent = (int) Math.ceil(PlayDurationTracker.durationMs * 100.0 / totalDuration);

            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
                    "dk_sv_all_tab_list_play_duration",
                    "" , PlayDurationTracker.currentTag, traceType
                            + "," + PlayDurationTracker.durationMs
                            + "," + PlayDurationTracker.percent);

            EasyTraceTask traceEvent = new EasyTraceTask(EasyTraceKeys.TAB_VIDEO_PLAY_DURATION);
            traceEvent.setSvar2(currentTag);
            traceEvent.setIvar1(traceType);

            // Fullscreen play is sent as 1, any other as 2.
            traceEvent.setIvarr2("" + (isFullscreen ? 1 : 2));
            traceEvent.setIvar3("" + percent);
            traceEvent.setSpt("" + PlayDurationTracker.durationMs);

            StatisticsReporter.report(traceEvent);

            // 播放时长（单位：s）
            int playDurationSeconds = (int) (durationMs / 1000);

            // 上报视频观看时长
            report(currentTag, playDurationSeconds, songId);
        }
        // Runs on every path, so durationMs and percent read after stop are back to 0.
        reset();
    }

    /**
     * 上报视频观看时长
     *
     * @param sourcePath 点击控件来源的Tag
     * @param duration   播放时长 (单位:s)
     * @param id         点击的ID
     */
    public static void report(String sourcePath, int duration, String id) {
        // Receives whole seconds from stop, where integer division turns 4500 ms into 4 and
        // anything under 1000 ms into 0.
        VideoViewReportProtocol viewReportProtocol = new VideoViewReportProtocol(KGCommonApplication.getContext());
        viewReportProtocol.request(sourcePath, duration, id);
    }

    public static void reset() {
        currentTag = null;
        percent = 0;
        durationMs = 0;
    }
}
