package com.zaltatro.common.statistics.playstate;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A recommended song's list was shown while the song was paused: its hash (sh) and mix id
 * (ivar1), with the state "paused" (svar1).
 */
public class PausedEvent extends StatisticsEvent {

    public PausedEvent(String hash, long mixId) {
        setSvar1("paused");
        setSh(hash);
        setIvar1(String.valueOf(mixId));
    }
}
