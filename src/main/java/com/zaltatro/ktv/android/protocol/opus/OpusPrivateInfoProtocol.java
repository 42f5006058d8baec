/*
 * Asks the server for the privacy information of one opus, keyed by the opus id and the opus
 * player id, and returns the parsed SGetOpusPrivateInfo. The two ids are added as parameters, the
 * request goes to the URL under the privateInfo config key, and the listener forwards success or
 * error to the optional callback.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.SGetOpusPrivateInfo;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 获取作品隐私信息
 */
public class OpusPrivateInfoProtocol extends BaseProtocol {

    public OpusPrivateInfoProtocol(Context context) {
        super(context);
    }


    /**
     * Both ids must be set by the caller; nothing is read from GlobalUser2 here, unlike the
     * comment-list request.
     */
    public void loadPrivateInfo(long opusId,long opusPlayerId,OpusPrivateInfoCallback callback){
    addParam("opusId",opusId);
    addParam("opusPlayerId",opusPlayerId);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.privateInfo;
        super.request(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<SGetOpusPrivateInfo>(SGetOpusPrivateInfo.class) {
                    @Override
                    public void onResponse(SGetOpusPrivateInfo sGetOpusPrivateInfo, boolean isFromCache) {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(sGetOpusPrivateInfo);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Error code, message and ProtocolError are passed through unchanged.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    /**
     * Fixes ResponseCallback's result type to SGetOpusPrivateInfo.
     */
    public interface OpusPrivateInfoCallback extends ResponseCallback<SGetOpusPrivateInfo> {
    }

}
