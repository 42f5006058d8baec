package com.zaltatro.common.statistics.event;

import com.zaltatro.common.statistics.RecommendTrace;

/** A tap on the live-singing mark of a recommended song: its source and mix id, like RecommendTrace's taps. */
public class FxLiveClickEvent extends RecommendTrace.RecommendClick {
    public FxLiveClickEvent(String source, long mixId) {
        super("fx_live_click", source, mixId);
    }
}
