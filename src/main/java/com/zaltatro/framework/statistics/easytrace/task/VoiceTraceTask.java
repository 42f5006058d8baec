package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/** A trace of the voice helper: what was recognised or done (svar2) in which mode (svar1). */
public class VoiceTraceTask extends EasyTraceTask {
    public VoiceTraceTask(StatisticsItem item) {
        super(item);
    }
}
