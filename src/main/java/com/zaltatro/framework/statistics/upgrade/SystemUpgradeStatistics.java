package com.zaltatro.framework.statistics.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports an upgrade of the device's system: when the Android version differs from the one of the
 * last start, a trace gives the old one (svar1) and the new one (svar2). The version is kept for
 * the next start; the first start only keeps it.
 */
public class SystemUpgradeStatistics {
    static final EasyTraceEvent SYSTEM_UPGRADE = new EasyTraceEvent(19011, "SYSTEM_UPGRADE", "统计", "系统升级");
    private static final String PREFS = "system_upgrade";
    private static final String KEY_VERSION = "system_version";
    private static final SystemUpgradeStatistics INSTANCE = new SystemUpgradeStatistics();

    public static SystemUpgradeStatistics getInstance() {
        return INSTANCE;
    }

    public void report() {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return;
        }
        String current = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String last = prefs.getString(KEY_VERSION, null);
        if (current.equals(last)) {
            return;
        }
        prefs.edit().putString(KEY_VERSION, current).apply();
        if (last != null) {
            EasyTraceTask task = new EasyTraceTask(context, SYSTEM_UPGRADE);
            task.setSvar1(last);
            task.setSvar2(current);
            BackgroundServiceUtil.trace(task);
        }
    }
}
