/*
 * Builds statistics records for audio ads and reports them through several channels. Play,
 * feedback, exposure and raw-link events each fill an AudioAdStatisticsEntity with whichever of a
 * report URL, a union entity and a third-party link entity applies, then hand it to
 * AdStatisticsSender; sendStatistics dispatches those parts independently of each other. Ad type 2
 * is treated as third-party and is the only type whose link entity is sent, and exposure events
 * are de-duplicated per request id and position through AdTrackingDedup.
 */
package com.zaltatro.android.ads.audioad;

import android.text.TextUtils;

import com.zaltatro.android.advertise.AdvertiseSender;
import com.zaltatro.android.ads.adlinkstat.AdLinkSender;
import com.zaltatro.android.ads.adlinkstat.LinkEntity;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.audioad.entity.AudioAdTrackingEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AudioAdStatisticsUtils implements INotObfuscateEntity {
    private static final String TAG = "Audio_ad_AudioAdStatisticsUtils";

    /**
     * 播放统计
     *
     * @param entity    播放信息
     * @param eventType 事件类型，如 "start"
     * @param startTime 开始时间
     */
    public static void sendPlayStatistics(AudioAdTrackingEntity entity, String eventType, long startTime) {
        // The play-start event is reported for every non-null entity, whatever its ad type, before
        // the filter below can return.
        if ("start".equals(eventType)) {
            if (entity != null) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_AD_PLAY_START).setSvar1(String.valueOf(entity.getAdId())));
            }
        }
        // Type 1 ads only go further for "start"; any other event for a type 1 ad returns here,
        // while a type 1 "start" still gets a report URL and a union entity.
        if (entity == null || (entity.getAdType() == 1 && !"start".equals(eventType))) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "sendPlayStatistics audioAdInfo is null or is kugou ad");
            }
            return;
        }
        AudioAdStatisticsEntity statisticsEntity = new AudioAdStatisticsEntity(entity.getAdType());
        // Only third-party ads carry a link entity, built from the play URL, the event and the
        // start time.
        if (entity.getAdType() == 2) {
            // 第三方广告
            statisticsEntity.setLinkEntity(LinkEntity.fromPlayEvent(entity.getPlayUrl(), eventType, startTime, UserPrefs.isKey40Enabled()));
        }
        // The report URL and the union exposure are attached only for "start", so later play
        // events of a type 2 ad carry just the link entity.
        if ("start".equals(eventType)) {
            statisticsEntity.setReportUrl(entity.getPlayRequest());
            statisticsEntity.setUnionEntity(new AdSysUnionEntity(entity.getAdId(), "expose", "spots_audio_ad", eventType, entity.getAdType() == 2));
        }
        AdStatisticsSender.getInstance().send(statisticsEntity);
    }

    /**
     * 反馈统计
     *
     * @param entity    播放信息
     * @param eventType eventType
     */
    public static void sendFeebackStatistics(AudioAdTrackingEntity entity, String eventType) {
        // Feedback is sent only for non-null, non-type-1 ads that have a feedback URL; otherwise
        // nothing is sent.
        if (entity == null || entity.getAdType() == 1) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "sendFeebackStatistics entity is null or is kugou ad");
            }
            return;
        }
        if (!TextUtils.isEmpty(entity.getFeedbackUrl())) {
            AudioAdStatisticsEntity statisticsEntity = new AudioAdStatisticsEntity(entity.getAdType());
            statisticsEntity.setLinkEntity(LinkEntity.fromEvent(entity.getFeedbackUrl(), eventType, UserPrefs.isKey40Enabled()));
            AdStatisticsSender.getInstance().send(statisticsEntity);
        }
    }

    /**
     * Maps the position to its own trace event and reports the ad id with it; a position without a
     * case, such as "controlcover", leaves event null and reports nothing.
     */
    private static void sendTrackingHoundStatistics(int adId, String type) {
        EasyTraceEvent event = null;
        switch (type) {
            case "icon":
                event = EasyTraceKeys.AUDIO_AD_ICON_EXPOSE;
                break;
            case "lockscreen":
                event = EasyTraceKeys.AUDIO_AD_LOCKSCREEN_EXPOSE;
                break;
            case "minicover":
                event = EasyTraceKeys.AUDIO_AD_MINICOVER_EXPOSE;
                break;
            case "songcover":
                event = EasyTraceKeys.AUDIO_AD_SONGCOVER_EXPOSE;
                break;

        }
        if (event != null) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), event).setSvar1(String.valueOf(adId)));
        }
    }

    /**
     * @param entity       音乐广告实体
     * @param positionType （"icon","lockscreen","minicover","songcover","controlcover"）
     */
    public static void sendTrackingStatistics(AudioAdTrackingEntity entity, String positionType) {
        if (entity == null) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "sendTrackingStatistics entity is null");
            }
            return;
        }
        // Concatenation with an empty string turns the request id into a String key for the
        // de-duplication store.
        final String requestId = "" + entity.getRequestId();

        // Each request id and position pair is sent once and is marked sent before any report
        // starts; e.g. a second "icon" exposure for the same request returns here, while
        // "lockscreen" for it still goes through.
        if (!AdTrackingDedup.getInstance().shouldSend(requestId, positionType)) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "sendTrackingStatistics action:" + positionType + " already send");
            }
            return;
        }

        // 记录已发送的曝光类型
        AdTrackingDedup.getInstance().markSent(requestId, positionType);

        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "sendTrackingStatistics action:" + positionType);
        }

        //猎犬
        sendTrackingHoundStatistics(entity.getAdId(), positionType);

        // The union exposure is attached for every position, including ones that have no view URL
        // case below.
        AudioAdStatisticsEntity statisticsEntity = new AudioAdStatisticsEntity(entity.getAdType());
        statisticsEntity.setUnionEntity(new AdSysUnionEntity(entity.getAdId(), "expose", "spots_audio_ad", positionType, entity.getAdType() == 2));

        // view更新
        String viewUrl = null;
        String viewRequest = null;
        // A position that matches no case leaves both values null, so no link entity is added and
        // the report URL is set to null.
        switch (positionType) {
            case "icon":
                viewUrl = entity.getIconViewUrl();
                viewRequest = entity.getIconViewRequest();
                break;
            case "lockscreen":
                viewUrl = entity.getLockscreenViewUrl();
                viewRequest = entity.getLockscreenViewRequest();
                break;
            case "minicover":
                viewUrl = entity.getMinicoverViewUrl();
                viewRequest = entity.getMinicoverViewRequest();
                break;
            case "controlcover":
                viewUrl = entity.getControlcoverViewUrl();
                viewRequest = entity.getControlcoverViewRequest();
                break;
            case "songcover":
                viewUrl = entity.getSongcoverViewUrl();
                viewRequest = entity.getSongcoverViewRequest();
                break;
        }
        // The view link goes out only for third-party ads that have a non-empty view URL for this
        // position.
        if (entity.getAdType() == 2 && !TextUtils.isEmpty(viewUrl)) {
            // 第三方广告才发这个
            statisticsEntity.setLinkEntity(LinkEntity.fromEvent(viewUrl, "view", UserPrefs.isKey40Enabled()));
        }
        statisticsEntity.setReportUrl(viewRequest);
        AdStatisticsSender.getInstance().send(statisticsEntity);
    }

    public static void sendUrlStatistics(String link, int eventType) {
        if (!TextUtils.isEmpty(link)) {
            // Type 2 is fixed so that sendStatistics forwards the link entity; an empty link sends
            // nothing at all.
            AudioAdStatisticsEntity statisticsEntity = new AudioAdStatisticsEntity(2);
            statisticsEntity.setLinkEntity(LinkEntity.fromEventCode(link, eventType, UserPrefs.isKey40Enabled()));
            AdStatisticsSender.getInstance().send(statisticsEntity);
        }
    }

    /**
     * 统计上报
     */
    public static void sendStatistics(AudioAdStatisticsEntity entity) {
        if (entity == null) {
            if (DebugLog.isDebug) {
                DebugLog.log(TAG, "sendStatistics entity is null");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "sendStatistics entity:" + entity.toString());
        }
        // 自有的统计
        if (!TextUtils.isEmpty(entity.getReportUrl())) {
            // Each of the three channels below is checked on its own; e.g. a type 1 record holding
            // only a link entity sends nothing, because the link needs type 2.
            AdvertiseSender.send(entity.getReportUrl());
        }
        if (entity.getUnionEntity() != null) {// 联运上报
            AdUnionStatistics.reportAsync(entity.getUnionEntity());
        }
        if (entity.getAdType() == 2 && entity.getLinkEntity() != null) {
            // 第三方的统计
            AdLinkSender.send(entity.getLinkEntity());
        }
    }

}
