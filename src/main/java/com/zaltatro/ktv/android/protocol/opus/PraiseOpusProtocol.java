package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.HashMap;

/** Praises an opus for the user; the answer's flag says whether it went. */
public class PraiseOpusProtocol extends BaseProtocol {

    public interface PraiseOpusCallback {
        void onSuccess(HashMap result);

        void onError(int errorCode, String errorMessage, ProtocolError error);
    }

    public PraiseOpusProtocol(Context context) {
        super(context);
    }

    public void request(long playerId, long opusId, int opusType, int praiseType, final PraiseOpusCallback callback) {
        addParam("playerId", playerId);
        addParam("opusId", opusId);
        addParam("opusType", opusType);
        addParam("type", praiseType);
        ConfigKey key = KtvConfigKeys.praiseV2;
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
