/*
 * Static helpers that each build one EasyTraceTask for EasyTraceKeys.MINE_TAB_EVENT, set its ft
 * field and, in three of them, svar1, attach a playlist or collection id where one applies, and
 * hand the task to StatisticsReporter.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineTabStatistics {
    public static void reportEvent(String ft) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_TAB_EVENT);
        easyTraceTask.setFt(ft);
        StatisticsReporter.report(easyTraceTask);
    }

    public static void reportEventWithValue(String ft, String value) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_TAB_EVENT);
        easyTraceTask.setFt(ft);
        easyTraceTask.setSvar1(value);
        StatisticsReporter.report(easyTraceTask);
    }

    public static void reportPlaylistEvent(String ft, String value, Playlist playlist) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_TAB_EVENT);
        easyTraceTask.setFt(ft);
        easyTraceTask.setSvar1(value);
        // List type 2 sends the numeric list id as ivarr2; any other type sends a global
        // collection id instead.
        if (playlist.getListType() == 2) {
            String listId = String.valueOf(playlist.getListId());
            if (!TextUtils.isEmpty(listId)) {
                easyTraceTask.setIvarr2(listId);
            }
        } else {
            // The global id wins when non-empty; otherwise the list id is used as text, e.g. an
            // empty global id with list id 123 gives "123".
            String collectionId = !TextUtils.isEmpty(playlist.getGlobalId()) ? playlist.getGlobalId() : String.valueOf(playlist.getListId());
            if (!TextUtils.isEmpty(collectionId)) {
                easyTraceTask.setGlobalCollectionId(collectionId);
            }
        }
        StatisticsReporter.report(easyTraceTask);
    }

    public static void reportDiscoveryEvent(String ft, String value, DiscoveryRecRequest.RecPlaylistItem recPlaylistItem) {
        String collectionId;
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_TAB_EVENT);
        easyTraceTask.setFt(ft);
        easyTraceTask.setSvar1(value);
        // Same fallback as for playlists: globalCollectionId when non-empty, else specialId as
        // text.
        if (!TextUtils.isEmpty(recPlaylistItem.globalCollectionId)) {
            collectionId = recPlaylistItem.globalCollectionId;
        } else {
            collectionId = String.valueOf(recPlaylistItem.specialId);
        }
        if (!TextUtils.isEmpty(collectionId)) {
            easyTraceTask.setGlobalCollectionId(collectionId);
        }
        StatisticsReporter.report(easyTraceTask);
    }
}
