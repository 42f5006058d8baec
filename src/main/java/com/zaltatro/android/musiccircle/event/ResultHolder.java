/*
 * Pairs an int code with an untyped payload, which is returned as whatever type the caller asks
 * for.
 */
package com.zaltatro.android.musiccircle.event;

public class ResultHolder {
    private int code;
    private Object payload;

    public ResultHolder(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    /**
     * The cast is unchecked. A payload of another type fails with ClassCastException where the
     * caller uses the result, not here.
     */
    public <T> T getPayload() {
        return (T) payload;
    }
}
