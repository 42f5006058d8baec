package com.zaltatro.fanxing.pro.base;

import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.fanxing.pro.net.ErrorType;

import org.json.JSONException;

import java.io.IOException;

/**
 * How a failed live-service request is reported: where it failed (the network, the protocol, the
 * client), the code that goes with it, and the APM error tag.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    /**
     * The code to report for the failure: the code the caller already has, or, when that is 0,
     * the code of the exception's kind (ExceptionCodeUtil).
     */
    public static int getErrorCode(Throwable e, int code) {
        return code != 0 ? code : ExceptionCodeUtil.getErrorCode(e);
    }

    public static int resolveErrorCode(Throwable e, int code) {
        return getErrorCode(e, code);
    }

    /**
     * Where the request failed: an answer that would not parse is a protocol failure, an I/O
     * failure anywhere in the cause chain a network failure, anything else a client failure.
     */
    public static ErrorType getErrorType(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof JSONException || t instanceof com.google.gson.JsonParseException) {
                return ErrorType.protocol;
            }
            if (t instanceof IOException) {
                return ErrorType.network;
            }
        }
        return ErrorType.client;
    }

    public static ErrorType resolveErrorType(Throwable e) {
        return getErrorType(e);
    }

    /** The APM error tag ("te") of a failure, as ApmDataBuilder.setTeFlag writes it: "E3" server, else "E2". */
    public static String toErrorTag(ErrorType type) {
        return type == ErrorType.server ? "E3" : "E2";
    }
}
