package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports that the listening to a song begins: the song and where in the app it was played from.
 */
public class ListenStatisticsUtil {
    static final EasyTraceEvent LISTEN_START = new EasyTraceEvent(19402, "LISTEN_START", "统计", "开始收听");

    public static void onStartPlay(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent(LISTEN_START);
        event.put("hash", wrapper.getHash());
        event.put("mixid", wrapper.getMixId());
        event.put("fo", wrapper.getSourcePath());
        event.put("play_from", wrapper.getPlayFrom());
        StatisticsManager.post(event);
    }
}
