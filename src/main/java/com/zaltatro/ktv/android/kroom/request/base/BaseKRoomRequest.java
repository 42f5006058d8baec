package com.zaltatro.ktv.android.kroom.request.base;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

/**
 * Base of the karaoke room service's requests. A request is made with the kind of service it
 * goes to (1 for the room tickets, 0 for the rest); it either sends itself with a listener, or
 * sets its listener first and sends by its config key alone, to the key's address.
 */
public class BaseKRoomRequest extends BaseProtocol {

    protected final int serviceType;
    private ProtocolResponseListener responseListener;

    public BaseKRoomRequest(Context context, int serviceType) {
        super(context);
        this.serviceType = serviceType;
    }

    /** The listener that a request sent with requestByKey hands its answer to. */
    public void setResponseListener(ProtocolResponseListener listener) {
        this.responseListener = listener;
    }

    /** Sends the request to the config key's address; a kept answer comes first when the request keeps them. */
    public void requestByKey(ConfigKey key) {
        sendRequestWithOption(key, KtvConfigUrls.getBaseUrl(key), useCache(), responseListener);
    }

    /** Whether the request's parameters are sent encrypted; the room requests here go in the clear. */
    protected boolean isEncrypted() {
        return false;
    }
}
