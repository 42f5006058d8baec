package com.zaltatro.framework.audioad.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.audioad.model.data.protocol.kugou.AudioAdKugouDataInfo;

/**
 * What a click on an audio ad opens, per place that shows it (the icon, the play page's cover, the
 * lock screen, the play bar, the notification); a place without one has null.
 */
public class SimpleAudioAdClickInfo implements Parcelable {

    public static final Creator<SimpleAudioAdClickInfo> CREATOR = new Creator<SimpleAudioAdClickInfo>() {
        @Override
        public SimpleAudioAdClickInfo createFromParcel(Parcel in) {
            SimpleAudioAdClickInfo info = new SimpleAudioAdClickInfo();
            info.iconInfo = KugouClickInfo.read(in);
            info.coverInfo = KugouClickInfo.read(in);
            info.lockScreenInfo = KugouClickInfo.read(in);
            info.playbarInfo = KugouClickInfo.read(in);
            info.notificationInfo = KugouClickInfo.read(in);
            info.tmeIconInfo = TmeClickInfo.read(in);
            info.tmeCoverInfo = TmeClickInfo.read(in);
            return info;
        }

        @Override
        public SimpleAudioAdClickInfo[] newArray(int size) {
            return new SimpleAudioAdClickInfo[size];
        }
    };

    private KugouClickInfo iconInfo;
    private KugouClickInfo coverInfo;
    private KugouClickInfo lockScreenInfo;
    private KugouClickInfo playbarInfo;
    private KugouClickInfo notificationInfo;
    private TmeClickInfo tmeIconInfo;
    private TmeClickInfo tmeCoverInfo;

    public SimpleAudioAdClickInfo() {
    }

    public void setIconClicks(AudioAdKugouDataInfo.AdBean.InLineBean.CreativesBean.IconsBean.ClicksBeanX clicks) {
        iconInfo = clicks == null ? null
                : new KugouClickInfo(clicks.getClickThrough(), clicks.getClickTracking(), clicks.getDeepLink());
    }

    private static KugouClickInfo of(AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicks) {
        return clicks == null ? null
                : new KugouClickInfo(clicks.getClickThrough(), clicks.getClickTracking(), clicks.getDeepLink());
    }

    public void setPlayPageClicks(AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicks) {
        coverInfo = of(clicks);
    }

    public void setLockScreenClicks(AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicks) {
        lockScreenInfo = of(clicks);
    }

    public void setPlaybarClicks(AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicks) {
        playbarInfo = of(clicks);
    }

    public void setNotificationClicks(AudioAdKugouDataInfo.AdBean.CompanionAdsBean.CompanionBean.ClicksBean clicks) {
        notificationInfo = of(clicks);
    }

    /** The click of the ad's icon. */
    public KugouClickInfo getKugouIconInfo() {
        return iconInfo;
    }

    /** The click of the play page's cover. */
    public KugouClickInfo getKugouCoverInfo() {
        return coverInfo;
    }

    /** The click of the lock screen's picture. */
    public KugouClickInfo getKugouClickInfo() {
        return lockScreenInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        KugouClickInfo.write(dest, iconInfo);
        KugouClickInfo.write(dest, coverInfo);
        KugouClickInfo.write(dest, lockScreenInfo);
        KugouClickInfo.write(dest, playbarInfo);
        KugouClickInfo.write(dest, notificationInfo);
        TmeClickInfo.write(dest, tmeIconInfo);
        TmeClickInfo.write(dest, tmeCoverInfo);
    }

    /** The click of a splash ad's icon. */
    public TmeClickInfo getTmeIconInfo() {
        return tmeIconInfo;
    }

    /** The click of a splash ad on the play page's cover. */
    public TmeClickInfo getTmeCoverInfo() {
        return tmeCoverInfo;
    }

    /**
     * A click of a splash ad: the link told of the click, the url told of it to the ad's tracker,
     * the web page it opens and the app link.
     */
    public static class TmeClickInfo {
        private final String linkUrl;
        private final String trackingUrl;
        private final String webUrl;
        private final String deepLink;

        public TmeClickInfo(String linkUrl, String trackingUrl, String webUrl, String deepLink) {
            this.linkUrl = linkUrl;
            this.trackingUrl = trackingUrl;
            this.webUrl = webUrl;
            this.deepLink = deepLink;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getTrackingUrl() {
            return trackingUrl;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        static void write(Parcel dest, TmeClickInfo info) {
            dest.writeInt(info == null ? 0 : 1);
            if (info != null) {
                dest.writeString(info.linkUrl);
                dest.writeString(info.trackingUrl);
                dest.writeString(info.webUrl);
                dest.writeString(info.deepLink);
            }
        }

        static TmeClickInfo read(Parcel in) {
            return in.readInt() == 0 ? null
                    : new TmeClickInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }
    }

    /** A click of the app's own ad server: the page it opens, the url told of it, and the app link. */
    public static class KugouClickInfo {
        private final String targetUrl;
        private final String reportUrl;
        private final String deepLink;

        public KugouClickInfo(String targetUrl, String reportUrl, String deepLink) {
            this.targetUrl = targetUrl;
            this.reportUrl = reportUrl;
            this.deepLink = deepLink;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        /** The url told of the click. */
        public String getReportUrl() {
            return reportUrl;
        }

        /** The url told of the click, as the play page names it. */
        public String getTrackingUrl() {
            return reportUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        static void write(Parcel dest, KugouClickInfo info) {
            dest.writeInt(info == null ? 0 : 1);
            if (info != null) {
                dest.writeString(info.targetUrl);
                dest.writeString(info.reportUrl);
                dest.writeString(info.deepLink);
            }
        }

        static KugouClickInfo read(Parcel in) {
            return in.readInt() == 0 ? null : new KugouClickInfo(in.readString(), in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
