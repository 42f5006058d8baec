package com.zaltatro.common.useraccount;

/**
 * Posted when an account page has finished its job (a password set or changed), so the pages
 * of that flow can close; success tells whether the change went through.
 */
public class AccountEvent {
    public final boolean success;

    public AccountEvent(boolean success) {
        this.success = success;
    }

    /** Posted after a password change that leaves the user signed in; success as above. */
    public static class LoginEvent {
        public final boolean success;

        public LoginEvent(boolean success) {
            this.success = success;
        }
    }
}
