package com.zaltatro.android.skin.helper;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports what the user does with a theme in the skin pages: svar1 is the theme's source (its id,
 * -1 for a custom theme), svar2 the page it came from, svar3 "use" or "download", svar4 the skin
 * path of a use.
 */
public final class SkinUseStatistics {

    private SkinUseStatistics() {
    }

    public static void reportUse(int source, int from, String path) {
        StatisticsManager.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.APPLY_SKIN)
                .setSvar1(String.valueOf(source)).setSvar2(String.valueOf(from))
                .setSvar3("use").setSvar4(path == null ? "" : path));
    }

    public static void reportDownload(int source, int from) {
        StatisticsManager.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.APPLY_SKIN)
                .setSvar1(String.valueOf(source)).setSvar2(String.valueOf(from))
                .setSvar3("download"));
    }
}
