package com.zaltatro.common.useraccount.api;

import android.content.Context;

/**
 * Asks the account server whether the signed-in user has bound a phone number. Stand-in for the
 * sign-in server, which this build does not reach: the answer is never known (bound is null).
 */
public class PhoneBindChecker {

    public Result check(Context context) {
        return new Result(null);
    }

    public static class Result {
        /** Whether a phone is bound; null when the server did not say. */
        public final Boolean bound;

        public Result(Boolean bound) {
            this.bound = bound;
        }
    }
}
