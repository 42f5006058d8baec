package com.zaltatro.common.statistics.event;

import com.zaltatro.common.statistics.RecommendTrace;

/** The live-singing mark of a recommended song came into view: its source and mix id, like RecommendTrace's taps. */
public class FxLiveExposeEvent extends RecommendTrace.RecommendClick {
    public FxLiveExposeEvent(String source, long mixId) {
        super("fx_live_expose", source, mixId);
    }
}
