package com.zaltatro.common.business.unicom.entity;

/** The answer to a carrier-traffic request; code is the request's result code (803: traffic package invalid). */
public class UnicomResultEvent {

    public final int code;

    public UnicomResultEvent(int code) {
        this.code = code;
    }
}
