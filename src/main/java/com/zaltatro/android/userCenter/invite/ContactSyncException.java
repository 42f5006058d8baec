package com.zaltatro.android.userCenter.invite;

/**
 * A failed step of the contact sync: code 1 when the phone has no contacts to read, 2 when a
 * request (upload, follow list, registered users) fails.
 */
public class ContactSyncException extends Exception {
    private final int code;

    public ContactSyncException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
