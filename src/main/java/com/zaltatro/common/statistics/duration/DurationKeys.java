package com.zaltatro.common.statistics.duration;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** The events of the song recognition's durations: how long it recorded, and how long its request took. */
public interface DurationKeys {
    EasyTraceEvent LISTEN_RECORD_DURATION = new EasyTraceEvent(21036, "LISTEN_RECORD_DURATION");
    EasyTraceEvent LISTEN_REQUEST_DURATION = new EasyTraceEvent(21037, "LISTEN_REQUEST_DURATION");
}
