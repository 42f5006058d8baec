package com.zaltatro.common.statistics.trace;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;

/**
 * A song's recorded play trace as a statistics event, so that it can be handed on with the song
 * (e.g. to the personal recommend report).
 */
public class TraceInfoAdapter extends StatisticsEvent {
    private final MusicTraceTask.TraceData traceData;

    public TraceInfoAdapter(MusicTraceTask.TraceData traceData) {
        super(MusicTraceTask.MUSIC_PLAY);
        this.traceData = traceData;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (traceData != null) {
            traceData.putTo(mKeyValueList);
        }
    }
}
