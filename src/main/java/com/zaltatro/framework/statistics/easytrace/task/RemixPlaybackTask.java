package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.datacollect.bi.use.TraceFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The trace of one finished playback: the song fields of a RemixTraceTask plus the time played
 * (spt) and the end state (st).
 */
public class RemixPlaybackTask extends RemixTraceTask {
    public String spt;
    public String st;

    public RemixPlaybackTask(TraceFunction function) {
        super(function);
    }

    @Override
    public String toJson() {
        Map<String, String> extra = new HashMap<>();
        extra.put("spt", spt);
        extra.put("st", st);
        setExtraMap(extra);
        return super.toJson();
    }
}
