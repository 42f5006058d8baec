package com.zaltatro.fanxing.pro.net;

/** Helpers shared by the live-service requests. */
public class HttpRequest {

    /** The kind of a failure as the failure events report it; "" when unknown. */
    public static String getErrorType(ErrorType errorType) {
        return errorType == null ? "" : errorType.name();
    }
}
