/*
 * Receives SQL execution callbacks as a DatabaseErrorHandler and feeds durations to SqlStatistics.
 * It also sends a sample of statements as statistics events. Three rates are read from
 * ConfigManager once, when the class loads, and each is multiplied by 10 in debug mode. The
 * class-wide flag sampled controls recording, and the instance flag enabled controls reporting of
 * individual statements. The open and close callbacks only log.
 */
package com.zaltatro.framework.database;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.wrapper.DatabaseErrorHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.Locale;
import java.util.Random;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SqlMonitor implements DatabaseErrorHandler {

    // 随机数
    private static final Random random = new Random();
// 是否采样
    private static boolean sampled = (random.nextFloat() < ConfigManager.getInstance().getFloat(ConfigKeys.SQL_MONITOR_STATISTIC_RATE) * (DebugLog.isDebugMode() ? 10 : 1));
// 采样比率(正常)
    private static float normalSampleRate = ConfigManager.getInstance().getFloat(ConfigKeys.SQL_MONITOR_NORMAL_RATE) * (DebugLog.isDebugMode() ? 10: 1);
// 采样比率(异常)
    private static float exceptionSampleRate = ConfigManager.getInstance().getFloat(ConfigKeys.SQL_MONITOR_EXCEPTION_RATE) * (DebugLog.isDebugMode() ? 10: 1);

    static {
        // sampled is drawn once per class load. A configured rate of 0.02 records in about 2% of
        // processes, or 20% in debug mode. A rate of 0.1 or more in debug mode, or 1 or more
        // otherwise, makes it always true, because nextFloat stays below 1.
        DebugLog.debug("SQLMonitor", String.format("isPickupForStatistic: %b", sampled));
        DebugLog.debug("SQLMonitor", String.format(Locale.getDefault(), "sample rate normal: %f, sample rate exception: %f",
                normalSampleRate, exceptionSampleRate));
    }

    private final boolean enabled;

    public static SqlMonitor getDefault() {
        return create(true);
    }

    public static SqlMonitor create(boolean enable) {
        return new SqlMonitor(enable);
    }

    public SqlMonitor(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSqlExecuted(String path, String sql, long startTime, long endTime, boolean occurExp) {
    	long len = endTime - startTime;
        // Recording depends only on the class-wide sampled flag, so it also happens for instances
        // created with enabled false.
        if (sampled) {
            SqlStatistics.getInstance().record(len, occurExp);
        }
        // A new random draw is made for each statement. For example, len 999 with no error uses
        // the normal rate, while len 1000 or any error uses the exception rate.
        if (enabled) {
         //异常的和1s以上的按异常比率采样
            if (occurExp || isSlow(len)) {
            	 if (random.nextFloat() < exceptionSampleRate) {
                    reportSlowSql(path, sql, startTime, len, true);
               }
            } else {
// 按一定概率采样
                if (random.nextFloat() < normalSampleRate) {
// 正常的
                 reportSlowSql(path, sql, startTime, len, false);
                }
            }
        }
    }

    /**
     * 上报关注的sql
     *
     * @param path     数据库路径
     * @param sql      SQL文本
     * @param duration SQL执行耗时
     */
    private void reportSlowSql(String path, String sql, long startTime, long duration, boolean occorExp) {
        if (path == null || sql == null) {
            return;
        }

        // Every = in the SQL becomes %3D before sending. Only the path is shortened, to its first
        // 100 characters; the SQL keeps its full length.
        final String realSql = sql.replace("=", "%3D");
        final int maxLength = 100;
        if (path.length() > maxLength) {
            path = path.substring(0, maxLength);
        }
        // Start time, duration and the exception flag are sent as strings, with the flag as 1 or
        // 0.
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.SQL_MONITOR)
                .setSvar1(path)
                .setSvar2(realSql)
                .setIvar1(String.valueOf(startTime))
                .setIvarr2(String.valueOf(duration))
                .setIvar3(occorExp ? "1" : "0");

        // The debug log below shows the altered SQL and the shortened path, not the values that
        // were passed in.
        BackgroundServiceUtil.trace(event);

        DebugLog.debug("SQLMonitor", String.format(Locale.getDefault(),
                "关注的数据库上报, dbPath: %s, startTime: %d, duration: %d, metException: %b, sql: %s",
                path, startTime, duration, occorExp, realSql));
    }

    @Override
    public void onBeforeOpenDatabase(String path) {
        DebugLog.debug("SQLMonitor", "onBeforeOpenDatabase: " + path);
    }

    @Override
    public void onDatabaseClose(SQLiteDatabase db) {
        DebugLog.debug("SQLMonitor", "onDatabaseClose");
    }

    /**
     * 一秒以上的认为是慢查询
     * Determine whether execute SQL cost too much time.
     *
     * @param duration SQL执行耗时
     */
    static boolean isSlow(long duration) {
        return duration >= 1000;
    }
}
