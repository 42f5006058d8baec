/*
 * Fetches the privilege resource information from the URL under the playerLevelResourceConfig
 * config key and returns it as PrivilegeResourceInfo. It sends no parameters. The listener
 * forwards success or error to the optional PrivilegeResourceCallback. Cache and login behaviour
 * are left to BaseProtocol's defaults.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.player.PrivilegeResourceInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 特权资源获取接口
 */
public class PrivilegeResourceProtocol extends BaseProtocol {


    public PrivilegeResourceProtocol(Context context) {
        super(context);
    }

    /**
     * The config key alone defines the request; no player id or other parameter is added.
     */
    public void loadPrivilegeResource(PrivilegeResourceCallback callback) {

        ConfigKey configKey = KtvConfigKeys.playerLevelResourceConfig;
        super.request(configKey,
               KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<PrivilegeResourceInfo>(PrivilegeResourceInfo.class) {
                    @Override
                    public void onResponse(PrivilegeResourceInfo aBoolean, boolean isFromCache) {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Error code, message and ProtocolError pass through unchanged.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }
    // ===================================回调接口================================
    public interface PrivilegeResourceCallback extends ResponseCallback<PrivilegeResourceInfo> {
    }
}
