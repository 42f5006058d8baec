package com.zaltatro.common.useraccount.entity;

/**
 * Posted when a user-centre request is answered with an expired sign-in (error 20018), so that
 * the page named by source asks the user to sign in again.
 */
public class LoginRequiredEvent {
    public final String source;

    public LoginRequiredEvent(String source) {
        this.source = source;
    }
}
