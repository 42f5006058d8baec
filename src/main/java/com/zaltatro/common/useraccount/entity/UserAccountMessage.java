package com.zaltatro.common.useraccount.entity;

/** A message about the account to the main screen, e.g. "msg_realtimepush_fail" when the account's session was refused. */
public class UserAccountMessage {
    private final String message;

    public UserAccountMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
