package com.zaltatro.android.ads.audioad;

import com.zaltatro.android.ads.adlinkstat.LinkEntity;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;

/**
 * One report of an audio ad: the ad's kind (1 the app's own, 2 a third party's), the app's own
 * report request, the union report and the third party's link.
 */
public class AudioAdStatisticsEntity {
    private final int adType;
    private String reportUrl;
    private AdSysUnionEntity unionEntity;
    private LinkEntity linkEntity;

    public AudioAdStatisticsEntity(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public AdSysUnionEntity getUnionEntity() {
        return unionEntity;
    }

    public void setUnionEntity(AdSysUnionEntity unionEntity) {
        this.unionEntity = unionEntity;
    }

    public LinkEntity getLinkEntity() {
        return linkEntity;
    }

    public void setLinkEntity(LinkEntity linkEntity) {
        this.linkEntity = linkEntity;
    }

    @Override
    public String toString() {
        return "AudioAdStatisticsEntity{adType=" + adType + ", reportUrl=" + reportUrl + ", unionEntity="
                + unionEntity + ", linkEntity=" + linkEntity + "}";
    }
}
