package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The launch trace: the app's version (svar1) and how long, in milliseconds, the process had run
 * when the start-up statistics went out (svar2; known from Android 7 on, else empty).
 */
public class LaunchTraceTask extends EasyTraceTask {
    public LaunchTraceTask(Context context, StatisticsItem item) {
        super(context, item);
        setSvar1(DisplayUtils.getVersionName(context));
        setSvar2(Build.VERSION.SDK_INT >= 24
                ? String.valueOf(SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()) : "");
    }
}
