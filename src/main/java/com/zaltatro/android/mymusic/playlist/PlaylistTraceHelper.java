package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports the actions on the playlist page's lists: a menu item, a share or a new list. Each
 * report carries the action's code, and the list's source (0 the user's own lists, else a
 * collected one) where there is a list.
 */
public class PlaylistTraceHelper {
    private static final PlaylistTraceHelper INSTANCE = new PlaylistTraceHelper();

    public static PlaylistTraceHelper getInstance() {
        return INSTANCE;
    }

    public void traceMenuClick(int listSource, int action) {
        BackgroundServiceUtil.trace(event(action).setFt(sourceLabel(listSource)));
    }

    public void traceShare(int listSource, String listName, int action) {
        BackgroundServiceUtil.trace(event(action).setFt(sourceLabel(listSource)).setSvar2(listName));
    }

    public void traceCreate(int action) {
        BackgroundServiceUtil.trace(event(action));
    }

    private static String sourceLabel(int listSource) {
        return listSource == 0 ? "自建歌单" : "收藏歌单";
    }

    /** The playlist-menu event with the action's code. */
    private static EasyTraceTask event(int action) {
        return new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.PLAYLIST_MENU_CLICK)
                .setSvar1(String.valueOf(action));
    }
}
