package com.zaltatro.common.network;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The kind of a network failure, as the song url results report it (netErrorType).
 */
public class NetErrorUtils {
    public static final int NONE = 0;
    public static final int UNKNOWN_HOST = 1;
    public static final int CONNECT = 2;
    public static final int TIMEOUT = 3;
    public static final int SSL = 4;
    public static final int HTTP = 5;
    public static final int IO = 6;
    public static final int REQUEST = 7;
    public static final int OTHER = 8;

    public static int getNetErrorType(Throwable e) {
        if (e == null) {
            return NONE;
        }
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (e instanceof ConnectException) {
            return CONNECT;
        }
        if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (e instanceof SSLException) {
            return SSL;
        }
        if (e instanceof HttpErrorException) {
            return HTTP;
        }
        if (e instanceof RequestException) {
            return REQUEST;
        }
        if (e instanceof IOException) {
            return IO;
        }
        return OTHER;
    }
}
