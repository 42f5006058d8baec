package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * One start of the app's main screen: the intent's action (svar1) and whether the home-screen
 * widget started it (svar2, 1 or 0).
 */
public class AppLaunchEvent extends EasyTraceTask {
    static final EasyTraceEvent APP_LAUNCH = new EasyTraceEvent(19008, "APP_LAUNCH", "统计", "程序启动方式");

    public AppLaunchEvent(Context context, String action, boolean fromWidget) {
        super(context, APP_LAUNCH);
        setSvar1(action);
        setSvar2(fromWidget ? "1" : "0");
    }
}
