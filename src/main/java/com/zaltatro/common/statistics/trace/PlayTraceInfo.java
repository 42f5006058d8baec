package com.zaltatro.common.statistics.trace;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The song playing now, for the recommendation statistics: its hash (sh) and the page path it was
 * played from (fo).
 */
public class PlayTraceInfo extends StatisticsEvent {
    public PlayTraceInfo(String hash, String sourcePath) {
        setSh(hash);
        setFo(sourcePath);
    }
}
