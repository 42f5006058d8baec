package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.HashMap;

/** Takes back the user's praise of an opus; the answer's flag says whether it went. */
public class CancelPraiseProtocol extends BaseProtocol {

    public interface CancelPraiseCallback {
        void onSuccess(HashMap result);

        void onError(int errorCode, String errorMessage, ProtocolError error);
    }

    public CancelPraiseProtocol(Context context) {
        super(context);
    }

    public void request(long opusId, int opusType, int listType, final CancelPraiseCallback callback) {
        addParam("opusId", opusId);
        addParam("opusType", opusType);
        addParam("listType", listType);
        ConfigKey key = KtvConfigKeys.praiseDel;
        sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), false,
                new ProtocolResponseListener<HashMap>(HashMap.class) {
                    @Override
                    public void onResponse(HashMap result, boolean isFromCache) {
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
