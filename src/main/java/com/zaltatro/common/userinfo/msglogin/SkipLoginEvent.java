package com.zaltatro.common.userinfo.msglogin;

/** Posted when the user skips setting a password after a code sign-in; it carries the token to sign in with. */
public class SkipLoginEvent {
    public String token;

    public SkipLoginEvent(String token) {
        this.token = token;
    }
}
