package com.zaltatro.android.mymusic.playlist.airec;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports that a playlist page showed its AI-recommendation entry: from where, and whether the page came from the web. */
public class AiRecReporter {

    public static void reportExposure(String sourcePath, boolean fromWeb) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), TraceEvents.AI_REC)
                .setFo(sourcePath == null ? "" : sourcePath)
                .setSvar1(fromWeb ? "1" : "0"));
    }
}
