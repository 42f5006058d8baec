/*
 * Sends a new nickname and sex to the URL under the updatePlayerInfo config key and reports the
 * server's Boolean reply. Both values are added as parameters first, then the listener forwards
 * success or error to the optional callback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 用户资料更新
 *
 */
public class ProfileUpdateProtocol extends BaseProtocol {

    public ProfileUpdateProtocol(Context context) {
        super(context);
    }

    public void updateProfile(String nickName,int sex,ProfileUpdateCallback callback){
        // The key is the lower-case nickname, unlike the nickName key used by the login request.
        addParam("nickname", (Object) nickName);
        // Sex is sent as given, without the 0, 1 or 2 clamping that the login request applies.
        addParam("sex",sex);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.updatePlayerInfo;
        super.request(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<Boolean>(Boolean.class) {

                    @Override
                    public void onResponse(Boolean aBoolean, boolean isFromCache) {
                        // A null callback is allowed; the reply is then dropped.
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Errors reach the callback unchanged.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                        ProtocolError server = ProtocolError.server;
                    }
                });
    }

    /**
     * Fixes ResponseCallback's result type to Boolean.
     */
    public interface ProfileUpdateCallback extends ResponseCallback<Boolean> {
    }
}
