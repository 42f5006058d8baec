package com.zaltatro.ktv.android.record.event;

/**
 * A message of the recording pages: what happened (308: the ear-back monitor changed, with its
 * enabled and selected flags as the two objects) and its values.
 */
public class RecordEvent {

    public final int event;
    public final Object[] objs;

    public RecordEvent(int event, Object[] objs) {
        this.event = event;
        this.objs = objs;
    }
}
