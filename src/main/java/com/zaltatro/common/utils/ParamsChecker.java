package com.zaltatro.common.utils;

/** Checks the parameters handed to a background task's result before they are read. */
public final class ParamsChecker {
    private ParamsChecker() {
    }

    /** Fails the check when no parameters came. */
    public static void check(Object[] params) {
        AppUtils.assertTrue(params != null && params.length > 0);
    }
}
