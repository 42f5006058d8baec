package com.zaltatro.android.netmusic.discovery.video;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

/** The address a video can be fetched from (to set it as a ringtone, say); "" when it has none. */
public class VideoLinkHelper {

    public static String getVideoUrl(VideoBean videoBean) {
        if (videoBean == null) {
            return "";
        }
        if (!TextUtils.isEmpty(videoBean.playUrl) && !videoBean.playUrl.contains("127.0.0.1")
                && !videoBean.playUrl.contains("localhost")) {
            return videoBean.playUrl;
        }
        return VideoUrlResolver.resolve(videoBean.innerMv);
    }
}
