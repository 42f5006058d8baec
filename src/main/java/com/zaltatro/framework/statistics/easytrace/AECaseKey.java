package com.zaltatro.framework.statistics.easytrace;

/** The trace events of the account-status check that a partner-platform sign-in makes first. */
public class AECaseKey {
    public static final EasyTraceEvent QUERY_USER_STATUS = new EasyTraceEvent(31287, "QUERY_USER_STATUS");
    public static final EasyTraceEvent USER_STATUS_RESULT = new EasyTraceEvent(31288, "USER_STATUS_RESULT");
    public static final EasyTraceEvent USER_STATUS_FAIL = new EasyTraceEvent(31289, "USER_STATUS_FAIL");
}
