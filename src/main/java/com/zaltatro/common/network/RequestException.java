package com.zaltatro.common.network;

/**
 * A request that failed in a known way: its error type (e.g. 2 when the server could not be
 * reached, 7 when the server answered with an error of its own) and the sub code of that error.
 */
public class RequestException extends Exception {
    private final int errorType;
    private final int subCode;

    public RequestException(int errorType, int subCode, String message) {
        super(message);
        this.errorType = errorType;
        this.subCode = subCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getSubCode() {
        return subCode;
    }
}
