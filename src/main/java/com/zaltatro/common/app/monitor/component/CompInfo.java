package com.zaltatro.common.app.monitor.component;

import java.io.Serializable;

/** A component (an activity, a fragment, a dialog...) as the monitor service is told of it. */
public class CompInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    public final int id;
    public final long time;

    public CompInfo(String name, int id, long time) {
        this.name = name;
        this.id = id;
        this.time = time;
    }
}
