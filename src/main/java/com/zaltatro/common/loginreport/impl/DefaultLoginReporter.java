package com.zaltatro.common.loginreport.impl;

import android.content.Context;

import com.zaltatro.common.loginreport.LoginReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.entity.LoginVerifyInfo;
import com.zaltatro.common.useraccount.entity.VerifyCodeParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports sign-ins as trace events: a success with the page the sign-in was opened from (the entry
 * source) and the reporter's tag, a failure with its error code, and the login mode with the checks.
 */
public class DefaultLoginReporter implements LoginReporter {
    private final Context context;
    private final String entrySource;
    private final String tag;

    public DefaultLoginReporter(Context context, String tag) {
        this(context, "", tag);
    }

    public DefaultLoginReporter(Context context, String entrySource, String tag) {
        this.context = context;
        this.entrySource = entrySource;
        this.tag = tag;
    }

    @Override
    public void reportSuccess(long userId, String account, int platform, String extra) {
        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceKeys.LOGIN_SUCCESS_SOURCE, tag)
                .setSvar1(entrySource).setSvar2(String.valueOf(platform)));
    }

    @Override
    public void reportFailure(String account, int platform, int errorCode, String extra) {
        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceKeys.LOGIN_RESULT, tag)
                .setSvar1(entrySource).setSvar2(String.valueOf(platform)).setIvar2(String.valueOf(errorCode)));
    }

    @Override
    public void reportMode(int loginMode, LoginVerifyInfo verifyInfo, VerifyCodeParams verifyParams) {
        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceKeys.LOGIN_SUCCESS, tag)
                .setSvar1(String.valueOf(loginMode))
                .setSvar2(verifyInfo != null ? "mobile" : verifyParams != null ? "code" : ""));
    }
}
