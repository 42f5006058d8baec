package com.zaltatro.common.statistics.duration.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * How long a recognition recorded before it found its song: the duration in milliseconds (ivar1),
 * the song found (svar1), and the kind of recording (svar2) when one is given.
 */
public class RecordDurationStat extends StatisticsEvent {

    public RecordDurationStat(Context context, long durationMs, String songName, StatisticsItem item) {
        super(context, item);
        setIvar1(String.valueOf(durationMs));
        setSvar1(songName == null ? "" : songName);
    }

    public RecordDurationStat(Context context, long durationMs, String songName, StatisticsItem item, String recordType) {
        this(context, durationMs, songName, item);
        setSvar2(recordType == null ? "" : recordType);
    }

    /** The page that opened the recognition (fo). */
    public RecordDurationStat setFromSource(String fromSource) {
        setFo(fromSource == null ? "" : fromSource);
        return this;
    }
}
