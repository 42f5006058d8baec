package com.zaltatro.android.cpm.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pop-up window ads of one request; the presenter shows the first.
 */
public class MobileWindowResult {

    private List<AdsBean> ads;

    public List<AdsBean> getAds() {
        return ads == null ? new ArrayList<AdsBean>() : ads;
    }

    @Override
    public String toString() {
        return "MobileWindowResult{ads=" + ads + '}';
    }

    public static class AdsBean {
        private int id;
        private String jumpType;
        private String unifiedUrl;
        private String bannerUrl;
        private String videoURL;

        public int getId() {
            return id;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getUnifiedUrl() {
            return unifiedUrl;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getVideoURL() {
            return videoURL;
        }

        /** A picture ad carries no video, so only its banner is shown. */
        public boolean isPicType() {
            return TextUtils.isEmpty(videoURL);
        }

        @Override
        public String toString() {
            return "AdsBean{id=" + id + ", jumpType='" + jumpType + "', bannerUrl='" + bannerUrl + "', videoURL='" + videoURL + "'}";
        }
    }
}
