package com.zaltatro.common.apm.data;

import java.util.HashMap;

/**
 * The figures of one measured run that a task keeps while it works: when it started, its state
 * ("1" done, "0" failed), the kind and code of its error, and extra timings by key.
 */
public class ApmData {
    public long startTime;
    public String state = "1";
    public String errorType;
    public String errorCode;
    public final HashMap<String, String> extras = new HashMap<String, String>();
}
