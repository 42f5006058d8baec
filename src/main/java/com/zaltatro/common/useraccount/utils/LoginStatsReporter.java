package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports a finished sign-in by the way it was made (UserLoginManager's login mode). */
public class LoginStatsReporter {
    public void report(int loginMode) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LOGIN_SUCCESS).setSvar2(String.valueOf(loginMode)));
    }
}
