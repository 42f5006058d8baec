package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports the song that is being played: its hash, ids, name, quality and source.
 */
public class PlaySongStatistics {
    static final EasyTraceEvent PLAY_SONG = new EasyTraceEvent(19403, "PLAY_SONG", "统计", "播放歌曲");

    public static void report(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent(PLAY_SONG);
        event.put("hash", wrapper.getHash());
        event.put("mixid", wrapper.getMixId());
        event.put("audio_id", wrapper.getAudioId());
        event.put("name", wrapper.getDisplayName());
        event.put("quality", wrapper.getQualityType());
        event.put("fo", wrapper.getSourcePath());
        StatisticsManager.post(event);
    }
}
