package com.zaltatro.common.useraccount.event;

/**
 * Posted by the one-tap sign-in page for the screen that hosts it: 1 one-tap sign-in is not
 * available (no network, operator without number check, carrier timeout), 2 the user asked for
 * another way to sign in.
 */
public class LoginStateEvent {
    public final int state;

    public LoginStateEvent(int state) {
        this.state = state;
    }
}
