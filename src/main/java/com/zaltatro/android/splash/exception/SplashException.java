package com.zaltatro.android.splash.exception;

/**
 * A request to the server failed (no answer, or an answer that can't be read); the callers show a
 * network error for it.
 */
public class SplashException extends Exception {

    public SplashException(String message) {
        super(message);
    }
}
