package com.zaltatro.framework.analysis.local;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 本地歌曲数量统计: the number of local songs, reported once a day (ivar1).
 */
public class LocalMusicNumStatistics {
    static final EasyTraceEvent LOCAL_MUSIC_NUM = new EasyTraceEvent(19411, "LOCAL_MUSIC_NUM", "统计", "本地歌曲数量");

    private final Context context;

    public LocalMusicNumStatistics(Context context) {
        this.context = context;
    }

    public void report(int localMusicNum) {
        EasyTraceTask task = new EasyTraceTask(context, LOCAL_MUSIC_NUM);
        task.setIvar1(String.valueOf(localMusicNum));
        StatisticsReporter.report(task);
    }
}
