package com.zaltatro.fanxing.allinone.base.bi.stat.event;

import com.zaltatro.fanxing.allinone.base.bi.stat.StatBuilder;

/**
 * One statistics event of the live module as its reporter sees it: its name, its type and priority
 * (which decide how soon it goes up), whether it is reported at all, and its params.
 */
public abstract class StatEventBase {

    public abstract String getName();

    public abstract int getType();

    /** Lower goes up sooner. */
    public abstract int getPriority();

    public abstract boolean isReportable();

    public abstract StatBuilder buildParams();

    /** The param keys that the event adds beyond the common ones. */
    public abstract String[] getExtraKeys();
}
