package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

/** Deletes a forward (a forwarded opus post) of the user; the answer says whether it went. */
public class ForwardOpusProtocol extends BaseProtocol {

    public interface ForwardOpusCallback {
        void onSuccess(Boolean result);

        void onError(int errorCode, String errorMessage, ProtocolError error);
    }

    public ForwardOpusProtocol(Context context) {
        super(context);
    }

    public void request(long forwardOpusId, final ForwardOpusCallback callback) {
        addParam("forwardOpusId", forwardOpusId);
        ConfigKey key = KtvConfigKeys.delForward;
        sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), false,
                new ProtocolResponseListener<Boolean>(Boolean.class) {
                    @Override
                    public void onResponse(Boolean result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}
