package com.zaltatro.android.app.fanxing.network.exception;

/** A request the server refused because the user is not logged in (or the login expired); screens send the user to log in rather than show it. */
public class FanxingLoginException extends Exception {

    public FanxingLoginException(String message) {
        super(message);
    }
}
