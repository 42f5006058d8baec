/*
 * Sends statistics events for playlist screens through StatisticsReporter. The reportSpecialEvent
 * overloads all end in the four-argument form, which fills a SPECIAL_EVENT task from a
 * PlaylistProvider. reportSpecialView sends a SPECIAL_VIEW task built from the given strings.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 高级歌单统计工具
 */
public class SpecialTraceReporter {

    /**
     * 上报高级歌单事件
     *
     * @param provider 服务器返回的歌单实体类
     * @param ft       事件Key
     * @param svar3    上报的数字
     */
    public static void reportSpecialEvent(PlaylistProvider provider, String ft, String svar3) {
        // svar1 is passed as empty, so it stays unset.
        reportSpecialEvent(provider, ft, "", svar3);
    }

    public static void reportSpecialEvent(PlaylistProvider provider, String ft) {
        reportSpecialEvent(provider, ft, "", "");
    }

    /**
     * 上报高级歌单事件
     *
     * @param provider 服务器返回的歌单实体类
     * @param ft       事件Key
     */
    public static void reportSpecialEvent(PlaylistProvider provider, String ft, String svar1, String svar3) {
        // provider must be non-null; its fav count goes into svar2 as text.
        long favCount = provider.getFavCount();
        String specialId = provider.getTitle();
        int count2 = provider.getCount2();
        // special_id takes the provider's title, or count2 as text when the title is empty. For
        // example, an empty title with count2 of 42 gives "42".
        if (TextUtils.isEmpty(specialId)) {
            specialId = String.valueOf(count2);
        }
        final EasyTraceTask traceTask = new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceKeys.SPECIAL_EVENT);
        traceTask.setCustom("special_id", specialId);
        traceTask.setSvar2(String.valueOf(favCount));

        // svar1 and svar3 are set only when non-empty, so overloads that pass "" leave them unset.
        if (!TextUtils.isEmpty(svar1)) {
            traceTask.setSvar1(svar1);
        }
        if (!TextUtils.isEmpty(svar3)) {
            traceTask.setAbsSvar3(svar3);
        }
        traceTask.setFt(ft);
        StatisticsReporter.send(traceTask);
    }

    /**
     * 上报高级歌单浏览
     *
     * @param specialId 服务器返回的Playlist specialId
     * @param ft        事件Key
     * @param ivar1     上报的ivar1
     */
    public static void reportSpecialView(String specialId, String ivar1, String ft) {
        final EasyTraceTask traceTask = new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceKeys.SPECIAL_VIEW);
        traceTask.setCustom("special_id", specialId);
        // String.valueOf keeps the text as is, but a null ivar1 becomes "null".
        traceTask.setIvar1(String.valueOf(ivar1));
        traceTask.setFt(ft);
        StatisticsReporter.send(traceTask);
    }
}
