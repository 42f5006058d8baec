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

    /**
     * Checks and hands the callback whether a phone is bound (a Boolean); an answer the server did not give
     * counts as not bound. The stand-in answers at once, whatever the caller's flag.
     */
    public static void check(Context context, boolean fromFlag, com.zaltatro.common.useraccount.utils.AccountCallback callback) {
        Result result = new PhoneBindChecker().check(context);
        if (callback != null) {
            callback.onResult(Boolean.TRUE.equals(result.bound));
        }
    }

    public static class Result {
        /** Whether a phone is bound; null when the server did not say. */
        public final Boolean bound;

        public Result(Boolean bound) {
            this.bound = bound;
        }
    }
}
