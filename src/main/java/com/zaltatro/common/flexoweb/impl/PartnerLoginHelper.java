package com.zaltatro.common.flexoweb.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.flexoweb.FlexoWebEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The web page side of a sign-in that a web page started: it keeps the page's title and traces the
 * register click and the sign-in's success under it (the title that the account screen got, else
 * the recorded one).
 */
public class PartnerLoginHelper implements FlexoWebEvent {

    /** The title of the last web page that sent its user to the account screens. */
    private static String recordedTitle;

    private final Context context;

    public PartnerLoginHelper(Context context) {
        this.context = context;
    }

    @Override
    public void recordTitle(String title) {
        recordedTitle = title;
    }

    public static String getRecordedTitle() {
        return recordedTitle;
    }

    @Override
    public void onRegisterClick(String title) {
        trace("register", title);
    }

    @Override
    public void onLoginSuccess(String title) {
        trace("login_success", title);
    }

    private void trace(String action, String title) {
        String pageTitle = TextUtils.isEmpty(title) ? recordedTitle : title;
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.LOGIN_GUIDE_CLICK)
                .setFo(pageTitle).setFt(action));
    }
}
