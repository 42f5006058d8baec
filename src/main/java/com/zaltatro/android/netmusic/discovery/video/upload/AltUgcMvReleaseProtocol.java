package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.config.ConfigKey;

/** Publishes a talent's user MV (a post of type 1) at the talents' own address. */
public class AltUgcMvReleaseProtocol extends UgcMvReleaseProtocol {
    static final ConfigKey TALENT_RELEASE_URL = new ConfigKey("ugc.talent_mv_release_url");

    @Override
    protected ConfigKey getUrlKey() {
        return TALENT_RELEASE_URL;
    }

    @Override
    protected String getDefaultUrl() {
        return "http://ugc.service.example/v1/talent/mv/release";
    }
}
