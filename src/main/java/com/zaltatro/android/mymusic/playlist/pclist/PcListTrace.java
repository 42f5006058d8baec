package com.zaltatro.android.mymusic.playlist.pclist;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Statistics of the computer-client playlist entrance and pages. */
public class PcListTrace {

    /** Reports one event of the computer-client lists. */
    public static void trace(EasyTraceEvent event) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), event));
    }
}
