package com.zaltatro.common.statistics.report.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * One login through another account (1 QQ, 2 Weibo), counted by its kind (svar1).
 */
public class LoginCountReport extends StatisticsEvent {
    static final EasyTraceEvent LOGIN_COUNT = new EasyTraceEvent(19412, "LOGIN_COUNT", "统计", "第三方登录次数");

    public LoginCountReport(Context context, int loginType) {
        super(context, LOGIN_COUNT);
        setSvar1(String.valueOf(loginType));
    }
}
