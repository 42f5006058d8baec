/*
 * Builds and sends playlist trace events. reportPrimary and reportSecondary differ only in the
 * EasyTraceKeys key, and both pass their arguments to fillAndSend after turning the zero-based
 * index into a one-based position. fillAndSend copies each value into a field of the task and
 * hands the task to the common reporter.
 */
package com.zaltatro.android.userCenter.util;

import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class StatisticsReporter {

    public static void reportPrimary(long innerPlaylistCollectionId,
                                     boolean isMyFavoriteList,
                                     String mainContentGlobalCollection,
                                     String playlistName,
                                     int index,
                                     String jsonData,
                                     String absSvar4) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.PLAYLIST_TRACE_PRIMARY);

        // index + 1 makes position 0 report as "1"; fillAndSend adds nothing itself, so direct
        // callers pass the final value.
        fillAndSend(easyTraceTask, innerPlaylistCollectionId,
                isMyFavoriteList,
                mainContentGlobalCollection,
                playlistName,
                index + 1,
                jsonData,
                absSvar4);
    }

    public static void reportSecondary(long innerPlaylistCollectionId,
                                       boolean isMyFavoriteList,
                                       String mainContentGlobalCollection,
                                       String playlistName,
                                       int index,
                                       String jsonData,
                                       String absSvar4) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.PLAYLIST_TRACE_SECONDARY);
        fillAndSend(easyTraceTask, innerPlaylistCollectionId,
                isMyFavoriteList,
                mainContentGlobalCollection,
                playlistName,
                index + 1,
                jsonData,
                absSvar4);
    }


    public static void fillAndSend(EasyTraceTask easyTraceTask, long innerPlaylistCollectionId,
                                   boolean isMyFavoriteList,
                                   String mainContentGlobalCollection,
                                   String playlistName,
                                   int index,
                                   String jsonData,
                                   String absSvar4) {
        // The collection id is sent as decimal text and the favourite flag as "1" or "0".
        easyTraceTask.setSvar1(String.valueOf(innerPlaylistCollectionId));
        easyTraceTask.setIvar1(isMyFavoriteList ? "1" : "0");
        easyTraceTask.setGlobalCollectionId(mainContentGlobalCollection);
        easyTraceTask.setSvar2(playlistName);
        easyTraceTask.setIvarr2(String.valueOf(index));
        easyTraceTask.setAbsSvar3(jsonData);
        easyTraceTask.setIvar4(absSvar4);
        // Fully qualified because this class shares the simple name StatisticsReporter with the
        // common reporter.
        com.zaltatro.common.statistics.report.StatisticsReporter.send(easyTraceTask);
    }
}
