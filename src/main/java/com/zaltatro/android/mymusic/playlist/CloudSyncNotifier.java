package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports what the user does with the playlists of "my music" (open, expand, sort, edit, download,
 * play mode ...), each action by its code, as a trace: with the playlist's type and name when the
 * action is on one playlist.
 */
public class CloudSyncNotifier {

    private static final CloudSyncNotifier INSTANCE = new CloudSyncNotifier();

    public static CloudSyncNotifier getInstance() {
        return INSTANCE;
    }

    /** An action on the playlist pages as a whole. */
    public void report(int action) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYLIST_DETAIL_CLICK)
                .setSvar1(String.valueOf(action)));
    }

    /** An action on one playlist: its type (or source) and name. */
    public void report(int listType, String listName, int action) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYLIST_DETAIL_CLICK)
                .setFt(String.valueOf(listType))
                .setFo(listName == null ? "" : listName)
                .setSvar1(String.valueOf(action)));
    }

    /** An action on a playlist of the type, named by nothing else. */
    public void report(int listType, int action) {
        report(listType, null, action);
    }

    // The same reports under the names the list pages of other parts call them by.

    public void reportAction(int action) {
        report(action);
    }

    public void notifyChanged(int action) {
        report(action);
    }

    public void reportPlaylistAction(int listType, String listName, int action) {
        report(listType, listName, action);
    }

    public void notifyOperation(int listType, String listName, int action) {
        report(listType, listName, action);
    }
}
