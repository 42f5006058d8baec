package com.zaltatro.fanxing.event;

/**
 * Posted when the user signed in (true) or out (false), so the live pages reload what depends on
 * the account.
 */
public class LogChangeEvent {

    public final boolean loggedIn;

    public LogChangeEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
