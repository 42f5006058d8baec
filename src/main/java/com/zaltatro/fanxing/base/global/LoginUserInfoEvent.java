package com.zaltatro.fanxing.base.global;

/**
 * Posted when the signed-in user's live-service profile was loaded: from says what was applied (1
 * profile and extra details, 2 the profile, 3 the extra details; 0 a failure with its code and
 * message).
 */
public class LoginUserInfoEvent {
    public final int from;
    public final int code;
    public final String message;

    public LoginUserInfoEvent(int from) {
        this(from, 0, null);
    }

    public LoginUserInfoEvent(int from, int code, String message) {
        this.from = from;
        this.code = code;
        this.message = message;
    }
}
