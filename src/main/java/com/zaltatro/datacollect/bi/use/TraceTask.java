package com.zaltatro.datacollect.bi.use;

/**
 * One trace event of a function; subclasses give its parameters as the text that is reported.
 */
public abstract class TraceTask {
    protected TraceFunction traceFunction;

    protected TraceTask(TraceFunction function) {
        this.traceFunction = function;
    }

    public TraceFunction getTraceFunction() {
        return traceFunction;
    }

    /** The event's parameters as they are reported. */
    public abstract String toJson();
}
