package com.zaltatro.common.useraccount;

/** The state of the user's account changed; the code says how. */
public class AccountChangeEvent {
    private final int code;

    public AccountChangeEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
