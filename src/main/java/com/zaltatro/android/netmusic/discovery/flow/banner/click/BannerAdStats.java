/*
 * Records a click on a banner ad in two ways. First, reportAdClick builds a trace event and
 * reports it on the caller's thread. Then an ad-union click record for the listen_banner slot is
 * sent from a background executor. The two entry points differ only in the item type they accept
 * and in how the fs display label is chosen.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner.click;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class BannerAdStats
{
    public static void onVideoAdClick(final AdTimelineList.TingBannerItem item, int position)
    {
        // isShown() alone picks the label: true gives "视频" (video) and false gives "图片" (image).
        String fs = item.isShown() ? "视频" : "图片";
        reportAdClick(item.getSortIndex(), position, fs);
		// The Runnable reads the sort index when it runs, not at click time.
		BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                new AdUnionStatistics().report(new AdSysUnionEntity(item.getSortIndex(), "click", "listen_banner"));
            }
        });
    }

    public static void onImageAdClick(final AdTimelineList.CommentAdItem item, int position)
    {
        reportAdClick(item.getSortIndex(), position, "图片");
		BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                new AdUnionStatistics().report(new AdSysUnionEntity(item.getSortIndex(), "click", "listen_banner"));
            }
        });
    }

    /**
     * The ad id is turned into strings with + "". For adId 7 and position 2, the source ends in
     * AD_7, svar1 is "7" and svar2 is "2".
     */
    private static void reportAdClick(int adId, int position, String fs)
    {
        StatisticsEvent event = new EasyTraceTask(FlowStatKeys.LISTEN_BANNER_CLICK);
        event.setSource("/听/banner点击情况/AD_" + adId);
        event.setSvar1(adId + "");
        event.setSvar2(position + "");
        event.setFs(fs);
        StatisticsReporter.report(event);
    }
}
