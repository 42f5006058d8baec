package com.zaltatro.fanxing.event;

/** Posted when it is known whether the signed-in user has bound a phone number. */
public class GetPhoneBindEvent {
    public final boolean bound;

    public GetPhoneBindEvent(boolean bound) {
        this.bound = bound;
    }
}
