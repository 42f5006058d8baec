package com.zaltatro.common.auth.error;

/** A partner platform's refusal of a request made with its sign-in (QQ user info): its code and message. */
public class AuthError {
    public final int errorCode;
    public final String errorMessage;

    public AuthError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
