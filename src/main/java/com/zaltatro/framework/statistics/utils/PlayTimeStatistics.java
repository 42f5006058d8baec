package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports how long the current song was heard: from the position where its play began
 * (PlayStatisticsUtil.onStartPlay) to the given position, and the time that passed meanwhile.
 */
public class PlayTimeStatistics {
    static final EasyTraceEvent PLAY_TIME = new EasyTraceEvent(19404, "PLAY_TIME", "统计", "播放时长");

    public static void report(KGMusicWrapper wrapper, long position) {
        long heard = PlayStatisticsUtil.getHeardTime(wrapper, position);
        if (heard < 0) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent(PLAY_TIME);
        event.put("hash", wrapper.getHash());
        event.put("position", position);
        event.put("play_time", heard);
        event.put("elapsed", PlayStatisticsUtil.getElapsedTime());
        StatisticsManager.post(event);
    }
}
