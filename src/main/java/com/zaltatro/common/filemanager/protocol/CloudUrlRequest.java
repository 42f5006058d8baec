package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

/**
 * The request for the url of a song of the user's music cloud. A GET of the parameters that
 * SongUrlRequestor sets, to the address in the config under song_cloud_url (under song_cloud_url_cdn when the CDN is to be used and that is set).
 */
public class CloudUrlRequest extends BaseRequest {
    static final ConfigKey URL = new ConfigKey("song_cloud_url");
    static final ConfigKey CDN_URL = new ConfigKey("song_cloud_url_cdn");
    private final boolean isHq;
    private final boolean useCdn;

    public CloudUrlRequest(boolean isHq, boolean useCdn) {
        this.isHq = isHq;
        this.useCdn = useCdn;
    }

    @Override
    public ConfigKey getConfigKey() {
        return useCdn && ConfigManager.getInstance().contains(CDN_URL) ? CDN_URL : URL;
    }

    @Override
    public String getRequestModuleName() {
        return "CloudUrl" + (isHq ? "-hq" : "");
    }
}
