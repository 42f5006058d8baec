package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.config.ConfigKey;

/** Publishes a talent's video (a post of type 1) at the talents' own address. */
public class AltVideoReleaseProtocol extends VideoPublisher {
    static final ConfigKey TALENT_PUBLISH_URL = new ConfigKey("ugc.talent_video_publish_url");

    @Override
    protected ConfigKey getUrlKey() {
        return TALENT_PUBLISH_URL;
    }

    @Override
    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/talent/video/publish";
    }
}
