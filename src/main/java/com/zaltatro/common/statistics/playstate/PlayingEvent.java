package com.zaltatro.common.statistics.playstate;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * A recommended song's list was shown while the song played: its hash (sh) and mix id (ivar1),
 * with the state "playing" (svar1).
 */
public class PlayingEvent extends StatisticsEvent {

    public PlayingEvent(String hash, long mixId) {
        setSvar1("playing");
        setSh(hash);
        setIvar1(String.valueOf(mixId));
    }
}
