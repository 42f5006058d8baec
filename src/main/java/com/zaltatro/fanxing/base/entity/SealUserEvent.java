package com.zaltatro.fanxing.base.entity;

/** Posted when the live service refuses a sign-in because the account is sealed; carries the server's message. */
public class SealUserEvent {
    public final String message;

    public SealUserEvent(String message) {
        this.message = message;
    }
}
