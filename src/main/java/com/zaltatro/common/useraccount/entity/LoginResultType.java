package com.zaltatro.common.useraccount.entity;

/** The state a failed sign-in is reported with (StatisticsEvent.setState). */
public final class LoginResultType {
    /** The server refused the sign-in. */
    public static final int LOGIN_FAIL = 1;
    /** The answer held no data. */
    public static final int NO_DATA = 2;
    /** The request failed on the way. */
    public static final int EXCEPTION = 3;

    private LoginResultType() {
    }
}
