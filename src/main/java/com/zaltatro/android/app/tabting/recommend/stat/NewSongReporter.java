package com.zaltatro.android.app.tabting.recommend.stat;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.List;

/**
 * Reports what an update of the new-song list did to the songs kept: how many were dropped as
 * already recommended, or that the list kept its size.
 */
public final class NewSongReporter {

    private NewSongReporter() {
    }

    public static void reportRemoved(List<?> removedSongs) {
        report(removedSongs == null ? 0 : removedSongs.size());
    }

    public static void reportNoChange() {
        report(0);
    }

    private static void report(int removedCount) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.NEW_SONG_LOAD_RESULT)
                .setFo("新歌列表更新")
                .setSvar2(String.valueOf(removedCount)));
    }
}
