package com.zaltatro.ktv.android.common.helper;

import android.text.TextUtils;

import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrlConfig;

/**
 * Turns the picture paths that the sing server sends into addresses that can be loaded. A path
 * that already is an address stays as it is; a relative one is put under the server's picture
 * prefix (avatars under the head-picture prefix).
 */
public class ImageUrlUtil {

    /** Joins a base and a path with exactly one "/"; a path that is an address already is kept. */
    public static String buildUrl(String base, String path) {
        if (TextUtils.isEmpty(path) || isAbsolute(path) || TextUtils.isEmpty(base)) {
            return path;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        return baseSlash || pathSlash ? base + path : base + "/" + path;
    }

    private static boolean isAbsolute(String path) {
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://");
    }

    public static String getImageUrl(String path) {
        return buildUrl(ServerUrlConfig.getUrl(KtvConfigKeys.otherImagePrefix), path);
    }

    public static String getHeadImageUrl(String path) {
        return buildUrl(ServerUrlConfig.getUrl(KtvConfigKeys.singerImagePrefix), path);
    }

    public static String formatHeadUrl(String path) {
        return getHeadImageUrl(path);
    }

    public static String format(String path) {
        return getImageUrl(path);
    }

    public static String formatUrl(String path) {
        return getImageUrl(path);
    }

    public static String formatImageUrl(String path) {
        return getImageUrl(path);
    }

    public static String formatAlbumUrl(String path) {
        return getImageUrl(path);
    }

    public static String getFullUrl(String path) {
        return getImageUrl(path);
    }

    public static String toFullUrl(String path) {
        return getImageUrl(path);
    }

    public static String toImageUrl(String path) {
        return getImageUrl(path);
    }

    public static String toRoomImageUrl(String path) {
        return getImageUrl(path);
    }

    public static String getIconUrl(String path) {
        return getImageUrl(path);
    }
}
