package com.zaltatro.android.app.crossplatform.business;

/**
 * The wait between the server's match answer and the first business message of the other end:
 * started when the match is answered, stopped when messages arrive.
 */
public class BusinessState {
    private volatile boolean waiting;

    public void start() {
        waiting = true;
    }

    public void stop() {
        waiting = false;
    }
}
