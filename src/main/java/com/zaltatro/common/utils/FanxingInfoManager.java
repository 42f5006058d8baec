package com.zaltatro.common.utils;

import com.google.gson.Gson;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The invitation to install the live app (its dialog's texts, image and package link), kept with
 * whether it was shown and when, and whether the app got installed.
 */
public class FanxingInfoManager {

    private static final String KEY_INFO = "fanxing_install_info";

    /** Set while the invitation's dialog shows. */
    public static volatile boolean dialogShowing;

    /** The invitation, read with Gson: the field names are the JSON keys. */
    public static class FanxingInfo {
        private int id;
        private String title;
        private String content;
        private String imageUrl;
        private String buttonFlag;
        private String buttonText;
        private String downloadUrl;
        private boolean installed;
        private boolean shown;
        private String appVersion;
        private Long lastShowTime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getButtonFlag() {
            return buttonFlag;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setLastShowTime(Long lastShowTime) {
            this.lastShowTime = lastShowTime;
        }
    }

    public static void save(FanxingInfo info) {
        if (info != null) {
            PreferenceManager2.getInstance().putString(KEY_INFO, new Gson().toJson(info));
        }
    }
}
