package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

/**
 * The request for the url of a song that is paid for (or of its free part). A GET of the parameters that
 * SongUrlRequestor sets, to the address in the config under charge_base_url (under
 * charge_base_url_cdn when the CDN is to be used and that is set).
 */
public class ChargeUrlRequest extends BaseRequest {
    static final ConfigKey URL = ConfigKeys.CHARGE_BASE_URL;
    static final ConfigKey CDN_URL = new ConfigKey("charge_base_url_cdn");
    private final boolean isHq;
    private final boolean isVip;
    private final boolean useCdn;

    public ChargeUrlRequest(boolean isHq, boolean isVip, boolean useCdn) {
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
        return "ChargeUrl" + (isHq ? "-hq" : "") + (isVip ? "-vip" : "");
    }
}
