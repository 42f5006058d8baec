package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.MyOpusNum;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Asks the karaoke service how many opuses a player has (the myOpusNum address).
 */
public class OpusNumProtocol extends BaseProtocol {

    public OpusNumProtocol(Context context) {
        super(context);
    }

    public void loadOpusNum(long playerId, final OpusNumCallback callback) {
        addParam("playerId", playerId);
        ConfigKey configKey = KtvConfigKeys.myOpusNum;
        super.request(configKey, KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<MyOpusNum>(MyOpusNum.class) {
                    @Override
                    public void onResponse(MyOpusNum result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    public interface OpusNumCallback extends ResponseCallback<MyOpusNum> {
    }
}
