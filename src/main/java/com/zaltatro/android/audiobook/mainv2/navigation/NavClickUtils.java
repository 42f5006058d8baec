/*
 * Reports clicks on navigation items as statistics events. Each public method passes its own fixed
 * section label to reportClick.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class NavClickUtils
{
    public static void clickSelected(NavItem item, String fo)
    {
        reportClick("精选", item, fo);
    }

    public static void clickVipTab(NavItem item, String fo)
    {
        reportClick("听书vip", item, fo);
    }

    /**
     * Sends the same label as clickVipTab.
     */
    public static void clickVipSection(NavItem item, String fo)
    {
        reportClick("听书vip", item, fo);
    }

    public static void clickFreeZone(NavItem item, String fo)
    {
        reportClick("免费专区", item, fo);
    }

    private static void reportClick(String absSvar3, NavItem item, String fo)
    {
        // Each event carries the item's tag, its id and index as text, the caller's fo value and
        // the section label; for example an item with id 42 and index 3 gives ivar1 "42" and svar2
        // "3".
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_CLICK)
                .setSvar1(item.getTag())
                .setIvar1(String.valueOf(item.getItemId()))
                .setSvar2(String.valueOf(item.getIndex()))
                .setFo(fo)
                .setAbsSvar3(absSvar3);
        StatisticsReporter.report(event);
        if (DebugLog.isDebug)
        {
            DebugLog.debug("NavClickUtils", "clickEvent:" + absSvar3 + "." + item.getTag() + ":id=" + item.getItemId() + ",index=" + item.getIndex());
        }
    }
}
