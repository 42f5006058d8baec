package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

/**
 * The request for the url of a free song (and of a short video's song). A GET of the parameters that
 * SongUrlRequestor sets, to the address in the config under song_free_url (under song_free_url_cdn when the CDN is to be used and that is set).
 */
public class FreeUrlRequest extends BaseRequest {
    static final ConfigKey URL = new ConfigKey("song_free_url");
    static final ConfigKey CDN_URL = new ConfigKey("song_free_url_cdn");
    private final boolean isHq;
    private final boolean isVip;
    private final boolean useCdn;

    public FreeUrlRequest(boolean isHq, boolean isVip, boolean useCdn) {
        this.isHq = isHq;
        this.isVip = isVip;
        this.useCdn = useCdn;
    }

    @Override
    public ConfigKey getConfigKey() {
        return useCdn && ConfigManager.getInstance().contains(CDN_URL) ? CDN_URL : URL;
    }

    @Override
    public String getRequestModuleName() {
        return "FreeUrl" + (isHq ? "-hq" : "") + (isVip ? "-vip" : "");
    }
}
