package com.zaltatro.common.statistics.duration.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * How long a recognition's request took to give its result: the duration in milliseconds
 * (ivar1), and the kind of recording (svar2) when one is given.
 */
public class ResultDurationStat extends StatisticsEvent {

    public ResultDurationStat(Context context, long durationMs, StatisticsItem item) {
        super(context, item);
        setIvar1(String.valueOf(durationMs));
    }

    public ResultDurationStat(Context context, long durationMs, StatisticsItem item, String recordType) {
        this(context, durationMs, item);
        setSvar2(recordType == null ? "" : recordType);
    }

    /** The page that opened the recognition (fo). */
    public ResultDurationStat setFromSource(String fromSource) {
        setFo(fromSource == null ? "" : fromSource);
        return this;
    }
}
