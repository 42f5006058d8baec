package com.zaltatro.common.monitor;

/** One change that a monitor saw: what changed (its uri or path) and how (the monitor's kind). */
public class ChangeResult {
    private final String target;
    private final int kind;

    public ChangeResult(String target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "ChangeResult{" + target + ", kind=" + kind + "}";
    }
}
