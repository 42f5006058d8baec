package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.io.File;

/**
 * The guide that invites the user to install the live app: what the remote config says of it
 * (GuideInfo), the download of its package (this helper, an ActivityHelper), and whether the
 * guide is still to be shown once the package is there.
 */
public class FanxingGuideHelper extends ActivityHelper {

    /** The config's value: the guide as JSON. */
    public static final ConfigKey GUIDE_INFO_KEY = new ConfigKey("fanxing_guide_info");
    private static final String KEY_SHOWN_VERSION = "fanxing_guide_shown_version";

    public static FanxingGuideHelper newInstance() {
        return new FanxingGuideHelper();
    }

    /** The guide that the config holds, or null when it holds none. */
    public static GuideInfo getGuideInfo() {
        String json = ConfigManager.getInstance().getString(GUIDE_INFO_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GuideInfo.class);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The guide shows once a version, when its package is downloaded. */
    public static boolean needShowGuide(GuideInfo info) {
        if (info == null || !info.isDownloaded()) {
            return false;
        }
        if (PreferenceManager2.getInstance().getInt(KEY_SHOWN_VERSION, 0) >= info.getVersion()) {
            return false;
        }
        PreferenceManager2.getInstance().putInt(KEY_SHOWN_VERSION, info.getVersion());
        return true;
    }

    /** The guide as the config gives it; the field names are the JSON keys. */
    public static class GuideInfo {
        private String url;
        private String fileName;
        private String md5;
        private int version;
        private String title;
        private String desc;
        private String icon;
        private boolean downloadEnabled;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMd5() {
            return md5;
        }

        public int getVersion() {
            return version;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isDownloadEnabled() {
            return downloadEnabled;
        }

        /** The package is in the download folder with the MD5 the config gives. */
        public boolean isDownloaded() {
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5)) {
                return false;
            }
            File file = new File(StoragePaths.downloadDir, fileName);
            return file.isFile() && md5.equalsIgnoreCase(Md5Utils.getFileMd5(file));
        }
    }
}
