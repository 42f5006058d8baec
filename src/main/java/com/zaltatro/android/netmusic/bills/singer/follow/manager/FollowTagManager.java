/*
 * Decides when the follow-singer bubble may show, records dismissals and sends statistics. It
 * keeps two stores: a per-singer next-show time in SingerFollowDao and a per-user dismissal time
 * in OpenTimeStore. shouldShow needs both conditions: nothing dismissed since today's start, and
 * the singer's next-show time reached. suppressTag writes both stores on a background thread, so
 * after a dismissal no singer passes shouldShow for the rest of that day, and the dismissed singer
 * also waits ten days. reportShow and reportClick only send events.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.manager;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.singer.SingerFollowDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 管理 关注歌手气泡的展示、点击逻辑
 */

public class FollowTagManager {

    public static int intervalDays = 120;

    public static void suppressTag(int singerID) {
        int suppressDays = 10; // 关闭后再次出现关注提示气泡的间隔天数
        suppressTagForDays(singerID, suppressDays);
    }

    public static void reportShow(String source, int singerId, int soucreType) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FOLLOW_TAG_SHOW)
                .setSource(source)
                .setSvar1(describeSource(soucreType)).setSvar2(String.valueOf(singerId)));
    }

    public static void reportClick(String source, int singerId, int soucreType) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FOLLOW_TAG_CLICK)
                .setSource(source)
                .setSvar1(describeSource(soucreType)).setSvar2(String.valueOf(singerId)));
    }

    public static boolean shouldShow(int singerID) {
        return !isTagOpen() && isTimeToShow(singerID);
    }

    private static void suppressTagForDays(final int singerID, final int days) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // days * 24 * 3600 is computed as an int before the 1000L multiply, which stays
                // exact up to 24855 days; 10 days adds 864000000 ms.
                long timeMs = System.currentTimeMillis() + days * 24 * 3600 * 1000L;
                if (DebugLog.isDebug) {
                    DebugLog.log("w_follow_tag", "关闭 下次打开时间：" + timeMs + " " + days);
                }
                SingerFollowDao.saveFollow(singerID, timeMs);
                long now = System.currentTimeMillis();
                // Storing the current time, not the next-show time, makes isTagOpen true until
                // getTodayStartTime returns a later day start.
                OpenTimeStore.saveOpenTime(now);
            }
        });
    }

    private static boolean isTimeToShow(int singerID) {
        AppUtils.checkThread();
        // Example: after suppressTag at time T the stored value is T + 864000000, so this returns
        // false for ten days.
        long showTime = SingerFollowDao.getFollowTime(singerID);
        if (DebugLog.isDebug) {
            DebugLog.log("w_follow_tag", "showTime " + showTime);
        }
        // -1 永不展示，Long.MIN_VALUE 总是展示，其余值为下次可展示的时刻
        return showTime != -1 && (showTime == Long.MIN_VALUE || System.currentTimeMillis() > showTime);
    }

    public static boolean isTagOpen() {
        AppUtils.checkThread();
        long openTime = OpenTimeStore.getOpenTime();
        // A stored 0, which OpenTimeStore returns when nothing is saved, is earlier than today's
        // start and so reads as not opened.
        boolean hasOpen = openTime > DateUtils2.getTodayStartTime();
        if (DebugLog.isDebug) {
            DebugLog.log("w_follow_tag", "现在时间 " + System.currentTimeMillis());
            DebugLog.log("w_follow_tag", "openTime " + openTime + " hasOpen " + hasOpen);
        }
        return hasOpen;
    }

    /**
     * 描述期望的关注按钮出现入口
     */
    private static String describeSource(int sourceType) {
        // Codes 1 to 5 map to fixed labels sent as svar1; any other code gets the default label
        // instead of an error.
        switch (sourceType) {
            case 1:
                return "累计听3首歌";
            case 2:
                return "新收藏歌曲";
            case 3:
                return "新下载歌曲";
            case 4:
                return "浏览歌手页";
            case 5:
                return "新收藏专辑";
            default:
                return "未知";
        }
    }
}
