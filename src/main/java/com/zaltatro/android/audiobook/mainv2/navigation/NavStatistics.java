/*
 * Builds and sends statistics events for the navigation pages: module exposures, AI radio
 * exposures, tab exposure, feature and ticket clicks, and a plain ivar event. The module methods
 * join item ids into one comma-separated svar2 string, and exposeModule adds each item's index to
 * its id. The async and safe variants copy the list before posting to the main thread, so later
 * changes to the caller's list do not alter what is reported. The module and AI methods return
 * early on an empty list.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.TagItem;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class NavStatistics
{
    public static void exposeModuleAsync(final List<NavItem> items, final String fo)
    {
        // The whole batch is reported under the fixed VIP label, and only the first item's tag is
        // used as the module name.
        if (!CollectionUtils.isNotEmpty(items))
        {
            return;
        }

        // The copy is taken on the calling thread before posting, so the caller may clear or reuse
        // its list right after this returns.
        final List<NavItem> copy = new ArrayList<>();
        copy.addAll(items);

        ThreadUtils.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                exposeModule("听书vip", copy.get(0).getTag(), fo, copy);
            }
        });
    }

    public static void exposeModule(String absSvar3, String svar1, String fo, List<NavItem> items)
    {
        if (!CollectionUtils.isNotEmpty(items))
        {
            return;
        }
        StringBuilder svar2 = new StringBuilder();
        // Each item is compared by reference with the last element to decide where commas go; for
        // example ids 7 and 9 at indices 0 and 1 give "7:0,9:1".
        NavItem last = items.get(items.size() - 1);
        for (NavItem item : items)
        {
            svar2.append(item.getItemId());
            svar2.append(":");
            svar2.append(item.getIndex());
            if (item != last)
            {
                svar2.append(",");
            }
        }

        // svar1 is the module name and absSvar3 is the section label supplied by the caller.
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_MODULE_EXPOSE)
                .setSvar1(svar1)
                .setSvar2(svar2.toString())
                .setAbsSvar3(absSvar3)
                .setFo(fo);
        StatisticsReporter.report(event);

        if (DebugLog.isDebug)
        {
            DebugLog.debug("NavExposeUtils", "exposeOneModule:fo=" + fo + "," + absSvar3 + "." + svar1 + ":" + items.size() + "->" + svar2.toString());
        }
    }

    public static void exposeAiIds(List<AIReadRadioListAdapter> ids, String fo)
    {
        if (!CollectionUtils.isNotEmpty(ids))
        {
            return;
        }

        StringBuilder idSb = new StringBuilder();
        // Radio ids are joined with commas and sent as ivar1; for example 11, 12 and 13 become
        // "11,12,13".
        AIReadRadioListAdapter last = ids.get(ids.size() - 1);
        for (AIReadRadioListAdapter id : ids)
        {
            idSb.append(id.getRadioId());
            if (id != last)
            {
                idSb.append(",");
            }
        }

        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_AI_EXPOSE)
                .setIvar1(idSb.toString())
                .setFo(fo);
        StatisticsReporter.report(event);

        if (DebugLog.isDebug)
        {
            DebugLog.debug("NavExposeUtils", "exposeAi:fo=" + fo + ",ids=" + idSb + ":size=" + ids.size());
        }
    }

    /**
     * The argument is sent as fo, not svar2, and String.valueOf turns null into the text "null".
     */
    public static void exposeTab(String svar2)
    {
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_TAB_EXPOSE)
                .setFo(String.valueOf(svar2));
        StatisticsReporter.report(event);
    }

    public static void reportFeatureClick(String currentFo, ProgramPartitionsContentBean.FeatureBean feature, int index)
    {
        if (feature == null)
        {
            return;
        }
        // A redirect URL is used as svar1 when present; when it is null or empty the album id is
        // sent instead, and the position goes in ivar1.
        String svar1 = feature.getRedirect_url();
        if (TextUtils.isEmpty(svar1))
        {
            svar1 = String.valueOf(feature.getAlbum_id());
        }

        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_FEATURE_CLICK)
                .setIvar1(String.valueOf(index))
                .setSvar1(svar1)
                .setFo(currentFo);
        StatisticsReporter.report(event);
    }

    /**
     * Same shape as reportFeatureClick, for the recommended VIP feature bean.
     */
    public static void reportRecFeatureClick(String totalFo, AudioRecVipDataEntity.DataBean.FeatureBean bean, int index)
    {
        if (bean == null)
        {
            return;
        }
        String svar1 = bean.getRedirect_url();
        if (TextUtils.isEmpty(svar1))
        {
            svar1 = String.valueOf(bean.getAlbum_id());
        }

        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_FEATURE_CLICK)
                .setIvar1(String.valueOf(index))
                .setSvar1(svar1)
                .setFo(totalFo);
        StatisticsReporter.report(event);

    }

    public static void exposeRecList(List<TagItem> exposeItems, String reportFo)
    {
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_REC_LIST_EXPOSE)
                .setFo(reportFo);
        StatisticsReporter.report(event);
    }

    /**
     * Passes an empty label to exposeModuleSafe, which handles the threading.
     */
    public static void exposeModuleSimple(String svar1, String fo, List<NavItem> items)
    {
        exposeModuleSafe("", svar1, fo, items);
    }

    /**
     * On the main thread the report is built immediately. Off the main thread it is handed to
     * ThreadUtils.postToMainThread with a snapshot of the list instead.
     */
    public static void exposeModuleSafe(final String absSvar3, final String svar1, final String fo, List<NavItem> items)
    {
        if (!CollectionUtils.isNotEmpty(items))
        {
            return;
        }

        // In both branches the event is built on the main thread.
        if (DisplayUtils.isMainThread())
        {
            exposeCommonModule(absSvar3, svar1, fo, items);
        }
        else
        {
            final List<NavItem> copy = new ArrayList<>();
            copy.addAll(items);

            ThreadUtils.postToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    exposeCommonModule(absSvar3, svar1, fo, copy);
                }
            });
        }
    }

    /**
     * Sends the given text as ivar1 under its own event key, with no fo.
     */
    public static void reportIvar(String ivar)
    {
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_IVAR_EVENT)
                .setIvar1(ivar);
        StatisticsReporter.report(event);
    }

    public static void reportTicket(String totalFo)
    {
        // Ticket clicks reuse the feature-click event key, with ivar1 set to "ticket" and an empty
        // svar1.
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_FEATURE_CLICK)
                .setIvar1("ticket")
                .setSvar1("")
                .setFo(totalFo);
        StatisticsReporter.report(event);
    }

    public static void exposeCommonModule(String absSvar3, String svar1, String fo, List<NavItem> items)
    {
        if (!CollectionUtils.isNotEmpty(items))
        {
            return;
        }

        // Unlike exposeModule, this joins only ids, with no indices; for example ids 7 and 9 give
        // "7,9".
        StringBuilder svar2 = new StringBuilder();
        NavItem last = items.get(items.size() - 1);
        for (NavItem item : items)
        {
            svar2.append(item.getItemId());
            if (item != last)
            {
                svar2.append(",");
            }
        }

        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.NAV_COMMON_MODULE_EXPOSE)
                .setSvar1(svar1)
                .setSvar2(svar2.toString())
                .setFo(fo);
        StatisticsReporter.report(event);

        if (DebugLog.isDebug)
        {
            DebugLog.debug("NavExposeUtils", "exposeCmmOneModule:fo=" + fo + ",module=" + svar1 + ":" + items.size() + "->" + svar2.toString());
        }
    }

}
