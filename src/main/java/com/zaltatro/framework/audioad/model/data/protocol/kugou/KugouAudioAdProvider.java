/*
 * Fetches an audio ad for one song and turns the response into a SimpleAudioAdInfo for the
 * AdInfoParser interface. getAudioAdInfo runs an AudioAdKugouDataInfo request for the wrapper and
 * passes the result to buildAdInfo. buildAdInfo copies the display, click and tracking data, then
 * places each companion entry on a display surface chosen by its slot id. Any exception while
 * building gives null instead of an ad.
 */
package com.zaltatro.framework.audioad.model.data.protocol.kugou;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.audioad.entity.AudioAdTrackingEntity;
import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.model.data.AdInfoParser;

import java.util.List;

public class KugouAudioAdProvider implements AdInfoParser {
    @Override
    public SimpleAudioAdInfo getAudioAdInfo(AudioKGMusicWrapper musicWrapper) {
        // The request is built for this wrapper and run before anything is parsed; a null response
        // is handled in buildAdInfo, not here.
        AudioAdKugouDataInfo dataInfo = new AudioAdKugouRequest(musicWrapper).execute();
        return buildAdInfo(dataInfo, musicWrapper);
    }

    private SimpleAudioAdInfo buildAdInfo(AudioAdKugouDataInfo dataInfo, AudioKGMusicWrapper musicWrapper) {
        // A missing response or any ret code other than 0 means there is no ad, and the caller
        // gets null.
        if (dataInfo == null || dataInfo.getRetCode() != 0)
            return null;
        // Every index 0 lookup and nested getter below assumes its field is present. An empty list
        // or a null bean throws, and the catch turns that into a null result rather than a
        // half-filled ad.
        try {
            SimpleAudioAdInfo adInfo = new SimpleAudioAdInfo(1);
            adInfo.setMusic(musicWrapper.getMusic(true));
            adInfo.setRequestId(dataInfo.getId());
            // Only the first ad is used and later entries are ignored; likewise only the first
            // creative, icon and media file are read.
            AudioAdKugouDataInfo.AdBean adBean = dataInfo.getAd().get(0);
            adInfo.setAdId(adBean.getId());
            adInfo.setShowAdMark(adBean.isShowAdMark());
            AudioAdKugouDataInfo.AdBean.InLineBean inLine = adBean.getInLine();
            AudioAdKugouDataInfo.AdBean.InLineBean.CreativesBean creativesBean = inLine.getCreatives().get(0);
            AudioAdKugouDataInfo.AdBean.InLineBean.CreativesBean.IconsBean.ClicksBeanX clicksBeanX = creativesBean.getIcons().get(0).getClicks();
            adInfo.getClickInfo().setIconClicks(clicksBeanX);

            adInfo.setPosition(dataInfo.getPosition());
            adInfo.setAdTitle(inLine.getAdTitle());
            adInfo.setAdvertiser(inLine.getAdvertiser());
            adInfo.setMediaFiles(creativesBean.getMediaFiles().get(0).getStaticResource());
            // The creative duration is scaled by 1000, so a duration of 15 is stored as 15000; the
            // icon duration for the recycle view is scaled the same way.
            adInfo.setMediaFilesDuration(creativesBean.getDuration() * 1000);
            adInfo.setMediaFilesSkinOffset(creativesBean.getSkipoffset());
            adInfo.setMediaType(creativesBean.getMediaFiles().get(0).getResourceType());

            AudioAdTrackingEntity trackingEntity = new AudioAdTrackingEntity(1);
            trackingEntity.setCreativeThirdPartyTracking(creativesBean.getThirdPartyTracking());
            trackingEntity.setIconTrackingEvents(creativesBean.getIcons().get(0).getTrackingEvents());
            trackingEntity.setIconThirdPartyTracking(creativesBean.getIcons().get(0).getThirdPartyTracking());
            adInfo.setRecycleAdTitle(creativesBean.getIcons().get(0).getAltText());
            adInfo.setRecycleAdvertiser(inLine.getAdvertiser());
            adInfo.setRecycleIcon(creativesBean.getIcons().get(0).getStaticResource());
            // The recycle valid time is fixed at 30000 and is not taken from the response.
            adInfo.setRecycleValidTime(30000L);
            adInfo.setRecycleDuration(creativesBean.getIcons().get(0).getDuration() * 1000);

            // each companion slot id maps to its own display surface
            List<AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean> companionBeans = adBean.getCompanionAds().getCompanion();
            AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicksBean;
            // Slot ids other than the four below are skipped, and when two companions share an id
            // the later one overwrites the earlier. A null slot id throws on equals and ends in a
            // null result through the catch.
            for (AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean companionBean : companionBeans) {
                if (companionBean.getAdSlotID().equals("songcover")) {
                    adInfo.setPlayPageSkinText(companionBean.getSkipText());
                    adInfo.setPlayPageIcon(companionBean.getStaticResource());
                    clicksBean = companionBean.getClicks();
                    adInfo.getClickInfo().setPlayPageClicks(clicksBean);
                    trackingEntity.setPlayPageTrackingEvents(companionBean.getTrackingEvents());
                    trackingEntity.setPlayPageThirdPartyTracking(companionBean.getThirdPartyTracking());
                } else if (companionBean.getAdSlotID().equals("lockscreen")) {
                    adInfo.setLockScreenIcon(companionBean.getStaticResource());
                    clicksBean = companionBean.getClicks();
                    adInfo.getClickInfo().setLockScreenClicks(clicksBean);
                    trackingEntity.setLockScreenTrackingEvents(companionBean.getTrackingEvents());
                    trackingEntity.setLockScreenThirdPartyTracking(companionBean.getThirdPartyTracking());
                } else if (companionBean.getAdSlotID().equals("minicover")) {
                    adInfo.setPlaybarIcon(companionBean.getStaticResource());
                    clicksBean = companionBean.getClicks();
                    adInfo.getClickInfo().setPlaybarClicks(clicksBean);
                    trackingEntity.setPlaybarTrackingEvents(companionBean.getTrackingEvents());
                    trackingEntity.setPlaybarThirdPartyTracking(companionBean.getThirdPartyTracking());
                } else if (companionBean.getAdSlotID().equals("controlcover")) {
                    adInfo.setNotificationIcon(companionBean.getStaticResource());
                    clicksBean = companionBean.getClicks();
                    adInfo.getClickInfo().setNotificationClicks(clicksBean);
                    trackingEntity.setNotificationTrackingEvents(companionBean.getTrackingEvents());
                    trackingEntity.setNotificationThirdPartyTracking(companionBean.getThirdPartyTracking());
                }
            }
            // The ad and request ids go on the tracking entity only after every companion has been
            // applied, and the entity is attached to the ad info last.
            trackingEntity.setAdId(adBean.getId());
            trackingEntity.setRequestId(dataInfo.getId());
            adInfo.setTrackingEntity(trackingEntity);
            return adInfo;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
