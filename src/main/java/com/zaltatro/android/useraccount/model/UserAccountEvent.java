package com.zaltatro.android.useraccount.model;

/**
 * Posted on the default EventBus when the signed-in user's account details changed, so that the
 * pages showing them reload: code says what changed (103: the bound phone, payload its number; 0
 * anything, with no payload).
 */
public class UserAccountEvent {
    private final int code;
    public final Object payload;

    public UserAccountEvent() {
        this(0, null);
    }

    public UserAccountEvent(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }
}
