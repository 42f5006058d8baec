package com.zaltatro.android.netmusic.discovery.video.protocol;

import com.zaltatro.common.config.ConfigKey;

/** Deletes a talent's video: the same request and answer as VideoDeleteProtocol, at its own address. */
public class TalentVideoDeleteProtocol extends VideoDeleteProtocol {
    static final ConfigKey TALENT_VIDEO_DELETE_URL = new ConfigKey("ugc.talent_video_delete_url");

    @Override
    protected ConfigKey getUrlKey() {
        return TALENT_VIDEO_DELETE_URL;
    }

    @Override
    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/talent_video/delete";
    }
}
