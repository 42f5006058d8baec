package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Traces of what a page shows, sent through the background statistics service. */
public class TraceUtils {

    /** Traces the event for the page of the user with this id (the id goes in svar1). */
    public static void traceUser(long userId, EasyTraceEvent event) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), event)
                .setSvar1(String.valueOf(userId)));
    }
}
