package com.zaltatro.android.netmusic.discovery.video;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;

/**
 * The address an MV plays from when a local (proxy or cache) address can't be handed on: the
 * address of its current quality, else its play address, else its video address; "" when it has none.
 */
public class VideoUrlResolver {

    public static String resolve(MV mv) {
        if (mv == null) {
            return "";
        }
        String url = mv.getQuality() == null ? null : mv.getUrlOf(mv.getQuality());
        if (isRemote(url)) {
            return url;
        }
        url = mv.getPlayUrl();
        if (isRemote(url)) {
            return url;
        }
        url = mv.getVideoUrl();
        return isRemote(url) ? url : "";
    }

    /** A non-empty address that is not one of this device's own. */
    private static boolean isRemote(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("127.0.0.1") && !url.contains("localhost");
    }
}
