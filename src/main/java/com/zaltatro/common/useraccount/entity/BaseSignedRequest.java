package com.zaltatro.common.useraccount.entity;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

/**
 * A request to the account server that signs itself: it knows the client's app id, key and version
 * and the time it was made (seconds and milliseconds), and puts the app id and version
 * (withAppInfo) and the client time (withClientTime) among its parameters at once.
 */
public abstract class BaseSignedRequest extends AbstractNetRequest {
    protected final long appId;
    protected final String appKey;
    protected final int clientVersion;
    protected final long clientTimeMs;
    protected final long clientTime;

    public BaseSignedRequest(boolean withAppInfo, boolean withClientTime) {
        appId = DisplayUtils.getAppId();
        appKey = DisplayUtils.getAppKey();
        clientVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        clientTimeMs = System.currentTimeMillis();
        clientTime = clientTimeMs / 1000;
        setParams(new Hashtable<String, Object>());
        if (withAppInfo) {
            params.put("appid", appId);
            params.put("clientver", clientVersion);
        }
        if (withClientTime) {
            params.put("clienttime", clientTime);
        }
    }
}
