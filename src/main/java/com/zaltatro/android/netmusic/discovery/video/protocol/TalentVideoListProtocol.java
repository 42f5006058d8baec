package com.zaltatro.android.netmusic.discovery.video.protocol;

import com.zaltatro.common.config.ConfigKey;

/** The videos a talent published: the same request and answer as VideoListProtocol, at its own address. */
public class TalentVideoListProtocol extends VideoListProtocol {
    static final ConfigKey TALENT_VIDEO_LIST_URL = new ConfigKey("ugc.talent_video_list_url");

    @Override
    protected ConfigKey getUrlKey() {
        return TALENT_VIDEO_LIST_URL;
    }

    @Override
    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/talent_video/user_list";
    }
}
