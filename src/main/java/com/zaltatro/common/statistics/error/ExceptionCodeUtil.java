package com.zaltatro.common.statistics.error;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The error code that statistics and APM reports give an exception, by its kind; the cause chain
 * is searched for the first kind known.
 */
public class ExceptionCodeUtil {
    public static final int CODE_NONE = 0;
    public static final int CODE_TIMEOUT = 1;
    public static final int CODE_UNKNOWN_HOST = 2;
    public static final int CODE_CONNECT = 3;
    public static final int CODE_SSL = 4;
    public static final int CODE_SOCKET = 5;
    public static final int CODE_IO = 6;
    public static final int CODE_OTHER = 9;

    public static int getErrorCode(Throwable e) {
        if (e == null) {
            return CODE_NONE;
        }
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof SocketTimeoutException || t instanceof InterruptedIOException) {
                return CODE_TIMEOUT;
            }
            if (t instanceof UnknownHostException) {
                return CODE_UNKNOWN_HOST;
            }
            if (t instanceof ConnectException) {
                return CODE_CONNECT;
            }
            if (t instanceof SSLException) {
                return CODE_SSL;
            }
            if (t instanceof SocketException) {
                return CODE_SOCKET;
            }
        }
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof IOException) {
                return CODE_IO;
            }
        }
        return CODE_OTHER;
    }

    public static int getCode(Throwable e) {
        return getErrorCode(e);
    }

    public static int getExceptionCode(Throwable e) {
        return getErrorCode(e);
    }
}
