/*
 * Reports banner expose, click and close events to the ad union statistics and the app trace
 * statistics. For expose and click it also calls the ad's own tracker URL when one is set.
 * Exposures are de-duplicated by a static record of the last exposed ad id and second: the same ad
 * exposed again within that second is dropped. onExpose is synchronized on the class so that check
 * and update happen as one step. Clicks and closes are not de-duplicated.
 */
package com.zaltatro.android.app.player.toppop.banner;

import android.text.TextUtils;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 顶部悬浮广告统计类
 */

public class PlayerBannerStatistics {

    /**
     * Only the most recent exposure is kept, so ads A, B, A within one second are all reported.
     */
    private static volatile PreviousRecorder previousRecorder;

    public synchronized static void onExpose(PlayerBannerResult.PlayerBannerBean playerBannerBean, boolean isHaveUnReport) {

        if (playerBannerBean == null) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerBannerStatistics", "onExpose fail! because playerBannerBean null");
            return;
        }

        // Whole seconds: times of 1500 ms and 1999 ms both give 1, so the second exposure is
        // dropped. 1999 ms and 2000 ms give 1 and 2, so both are reported.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;

        if (DebugLog.enabled)
            DebugLog.error("PlayerBannerStatistics", "currentTimeSeconds：" + currentTimeSeconds);

        if (DebugLog.enabled)
            DebugLog.error("PlayerBannerStatistics", "previousRecorder：" + previousRecorder);

        /**
         * 同一秒曝光的，屏蔽掉
         */
        if (previousRecorder != null && previousRecorder.adId == playerBannerBean.getId()
                && previousRecorder.tsSeconds == currentTimeSeconds) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerBannerStatistics", "相同时间相同广告id曝光，舍弃");
            return;
        }

        // Updated before reporting, so this exposure blocks a repeat in the same second even if
        // reporting fails later.
        previousRecorder = new PreviousRecorder(currentTimeSeconds, playerBannerBean.getId());

        AdUnionStatistics.reportAsync(new AdSysUnionEntity(playerBannerBean.getId(), "expose", "play_banner"));
        StatisticsEvent statisticsEvent = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.PLAY_BANNER_EXPOSE);
        statisticsEvent.setSvar1(playerBannerBean.getId() + "");//广告id

        // svar2 is set to "1" only when the flag is true; otherwise it is left unset.
        if (isHaveUnReport) {
            statisticsEvent.setSvar2("1");
        }

        StatisticsReporter.report(statisticsEvent);

        // The tracker URL is sent only when it is non-empty.
        if (playerBannerBean.getTracker() != null && !TextUtils.isEmpty(playerBannerBean.getTracker().getExpose())) {
            AdvertiseUtils.send(playerBannerBean.getTracker().getExpose());
        }
    }

    /**
     * Every call reports; there is no same-second filter as in onExpose.
     */
    public static void onClick(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
        if (playerBannerBean == null) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerBannerStatistics", "onClick fail! because playerBannerBean null");
            return;
        }

        AdUnionStatistics.reportAsync(new AdSysUnionEntity(playerBannerBean.getId(), "click", "play_banner"));

        StatisticsEvent statisticsEvent = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.PLAY_BANNER_CLICK);
        statisticsEvent.setSvar1(playerBannerBean.getId() + "");//广告id

        StatisticsReporter.report(statisticsEvent);

        if (playerBannerBean.getTracker() != null && !TextUtils.isEmpty(playerBannerBean.getTracker().getClick())) {
            AdvertiseUtils.send(playerBannerBean.getTracker().getClick());
        }
    }

    /**
     * A close goes only to the trace statistics, not to the ad union statistics or a tracker URL.
     */
    public static void onClose(PlayerBannerResult.PlayerBannerBean playerBannerBean) {
        if (playerBannerBean == null) {
            if (DebugLog.enabled)
                DebugLog.error("PlayerBannerStatistics", "onClose fail! because playerBannerBean null");
            return;
        }

        StatisticsEvent statisticsEvent = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.PLAY_BANNER_CLOSE);
        statisticsEvent.setSvar1(playerBannerBean.getId() + "");//广告id

        StatisticsReporter.report(statisticsEvent);
    }

    /**
     * 记录之前的曝光记录 时间和广告id
     */
    private static class PreviousRecorder {
        /**
         * These -1 defaults are always overwritten, because the only constructor sets both fields.
         */
        public long tsSeconds = -1;//最小单位 秒
        public int adId = -1;

        public PreviousRecorder(long tsSeconds, int adId) {
            this.tsSeconds = tsSeconds;
            this.adId = adId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PreviousRecorder{");
            sb.append("tsSeconds=").append(tsSeconds);
            sb.append(", adId=").append(adId);
            sb.append('}');
            return sb.toString();
        }
    }
}
