package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports how long the current song was heard: from the position where its play began
 * (PlayStatisticsUtil.onStartPlay) to the given position, and the time that passed meanwhile.
 */
public class PlayTimeStatistics {
    static final EasyTraceEvent PLAY_TIME = new EasyTraceEvent(19404, "PLAY_TIME", "统计", "播放时长");

    /** The page the song is heard on (1: the player page), reported with the time. */
    private static volatile int page;

    public static void setPage(int heardOnPage) {
        page = heardOnPage;
    }

    /** Counts the playing song's time from where it plays now. */
    public static void start() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            PlayStatisticsUtil.onStartPlay(wrapper, PlaybackServiceUtil.getCurrentPosition());
        }
    }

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
        event.put("page", page);
        StatisticsManager.post(event);
    }
}
