package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Records an action taken from a song's menu (the favourite item of a result list), with the
 * song's fee state, the page that took it and the list it came from.
 */
public class SongMenuActionHelper {

    private static final SongMenuActionHelper INSTANCE = new SongMenuActionHelper();

    public static SongMenuActionHelper getInstance() {
        return INSTANCE;
    }

    public void onMenuAction(long pageKey, String musicFeeInfo, String source, MusicFeesDelegate feesDelegate) {
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MENU_CYX)
                .setSource(source)
                .setCustom("page_key", String.valueOf(pageKey))
                .setCustom("audition", MusicFeeUtils.isAuditionFee(musicFeeInfo) ? "1" : "0"));
    }
}
