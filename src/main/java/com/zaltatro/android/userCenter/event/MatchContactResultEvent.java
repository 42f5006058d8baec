package com.zaltatro.android.userCenter.event;

/**
 * The result of turning on contact matching: 0 on success, and where it was turned on from
 * (0 the follow list).
 */
public class MatchContactResultEvent {

    private final int result;
    private final int source;

    public MatchContactResultEvent(int result, int source) {
        this.result = result;
        this.source = source;
    }

    public int getResult() {
        return result;
    }

    public int getSource() {
        return source;
    }
}
