package com.zaltatro.hook;

import java.io.Serializable;

/** A point that a hook puts in the events pool, for the monitor service. */
public class HookPoint implements Serializable {
    private static final long serialVersionUID = 1L;
}
