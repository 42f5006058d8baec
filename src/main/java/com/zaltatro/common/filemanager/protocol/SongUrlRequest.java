package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

/**
 * The request for the url of a KTV accompaniment (config song_ktv_url), or of a song whose local
 * file is missing (the charge address, CHARGE_BASE_URL). A GET of the parameters that
 * SongUrlRequestor sets; with the CDN the address under the key's name plus "_cdn", when set.
 */
public class SongUrlRequest extends BaseRequest {
    static final ConfigKey KTV_URL = new ConfigKey("song_ktv_url");
    private final boolean isKtv;
    private final boolean isHq;
    private final boolean useCdn;

    public SongUrlRequest(boolean isKtv, boolean isHq, boolean useCdn) {
        this.isKtv = isKtv;
        this.isHq = isHq;
        this.useCdn = useCdn;
    }

    @Override
    public ConfigKey getConfigKey() {
        ConfigKey key = isKtv ? KTV_URL : ConfigKeys.CHARGE_BASE_URL;
        ConfigKey cdn = new ConfigKey(key.name + "_cdn");
        return useCdn && ConfigManager.getInstance().contains(cdn) ? cdn : key;
    }

    @Override
    public String getRequestModuleName() {
        return (isKtv ? "KtvUrl" : "LocalUrl") + (isHq ? "-hq" : "");
    }
}
