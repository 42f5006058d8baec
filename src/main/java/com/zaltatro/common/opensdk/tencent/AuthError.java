package com.zaltatro.common.opensdk.tencent;

import com.tencent.tauth.UiError;

/** How a call into QQ Connect failed: QQ's error code, its message and its detail. */
public class AuthError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public AuthError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    /** The error as QQ Connect told it; an unknown error (-1) for none. */
    public static AuthError from(UiError error) {
        return error == null ? new AuthError(-1, null, null)
                : new AuthError(error.errorCode, error.errorMessage, error.errorDetail);
    }

    @Override
    public String toString() {
        return "AuthError{" + errorCode + ", " + errorMessage + "}";
    }
}
