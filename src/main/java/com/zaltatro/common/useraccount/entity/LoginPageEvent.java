package com.zaltatro.common.useraccount.entity;

/** Asks the page named by source ("friend_page" ...) to offer the user to sign in. */
public class LoginPageEvent {
    private final String source;

    public LoginPageEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
