/*
 * Turns a ConfigKey into a full request URL by asking ServerUrlConfig for the key's relative path
 * and joining it, through ImageUrlUtil.buildUrl, onto one of the host prefixes held in
 * KtvConstants. Each getter picks a different prefix. Every getter returns an empty string instead
 * of a bare host when the lookup gives null or an empty path. getConfigOrDefault adds one layer in
 * front: a non-empty value from ConfigManager takes the place of the ServerUrlConfig lookup.
 */
package com.zaltatro.ktv.android.common.constant;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

public class KtvConfigUrls {
    /**
     * True only when KtvConstants.serverIndex is 0, the index that KtvConstants documents as the
     * production server.
     */
    public static boolean isDefaultServer() {
        return KtvConstants.serverIndex == 0;
    }

    /**
     * Returns the raw relative path with no host prefix, exactly as ServerUrlConfig gives it.
     */
    public static String getConfigValue(ConfigKey key) {
        return ServerUrlConfig.getUrl(key);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a missing or blank ConfigManager
     * entry falls back to ServerUrlConfig. A non-empty entry is returned as is, also without a
     * host prefix.
     */
    public static String getConfigOrDefault(ConfigKey key) {
        String path = ConfigManager.getInstance().getConfigString(key);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return getConfigValue(key);
    }

    /**
     * The prefix here is a fixed stats host, not a KtvConstants field, so the result is the same
     * for every serverIndex.
     */
    public static String getLogUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            if (isDefaultServer()) {
                return ImageUrlUtil.buildUrl("http://stats.example", url);
            }
            return ImageUrlUtil.buildUrl("http://stats.example", url);
        }
        return "";
    }

    /**
     * An empty path gives "" rather than a URL made of the host alone. Callers should check for ""
     * before sending a request.
     */
    public static String getBaseUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.baseUrl, url);
        }
        return "";
    }

    /**
     * KtvConstants sets nsongBaseUrl only in its server case 0. The other server cases leave this
     * prefix as it was.
     */
    public static String getNsongBaseUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.nsongBaseUrl, url);
        }
        return "";
    }

    /**
     * Like nsongBaseUrl, the nsongSongUrl prefix is assigned only for server case 0.
     */
    public static String getNsongSongUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.nsongSongUrl, url);
        }
        return "";
    }

    public static String getSing7Url(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.sing7Url, url);
        }
        return "";
    }

    public static String getLiveRoomUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.liveRoomUrl, url);
        }
        return "";
    }

    public static String getRankUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.rankUrl, url);
        }
        return "";
    }

    public static String getSongUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.songUrl, url);
        }
        return "";
    }

    public static String getCompetitionUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.competitionUrl, url);
        }
        return "";
    }

    public static String getHomepageUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.homepageUrl, url);
        }
        return "";
    }

    public static String getListenGuideUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.listenGuideUrl, url);
        }
        return "";
    }

    /**
     * Uses the same sing7Url prefix as getSing7Url, so for the same key both methods return the
     * same URL.
     */
    public static String getSing7ServerUrl(ConfigKey key) {
        String url = ServerUrlConfig.getUrl(key);
        if (!TextUtils.isEmpty(url)) {
            return ImageUrlUtil.buildUrl(KtvConstants.sing7Url, url);
        }
        return "";
    }
}
