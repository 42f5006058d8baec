package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of a playlist event (opened, collected, uploaded ...): the event, and the number that
 * tells which playlist or which kind of it, sent as ivar1.
 */
public class TraceBuilder extends EasyTraceTask {

    public TraceBuilder(StatisticsItem item) {
        super(item);
    }

    /** The playlist's id or kind that the event is about. */
    public TraceBuilder setValue(long value) {
        setIvar1(String.valueOf(value));
        return this;
    }

    public TraceBuilder setId(long id) {
        return setValue(id);
    }

    public TraceBuilder setSpecialId(long specialId) {
        return setValue(specialId);
    }
}
