/*
 * Requests a playback configuration for this device from the URL under the playOffset config key
 * and returns it as PlayConfig. The caller supplies the brand, model, app version, type and player
 * id; the platform SDK version from DisplayUtil is added to them. The listener forwards success or
 * error to the optional callback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.scommon.PlayConfig;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 获取封面播放的miniposition
 */
public class PlayConfigProtocol extends BaseProtocol {

    public PlayConfigProtocol(Context context) {
        super(context);
    }

    public void loadPlayConfig(String brand,String model,String appVersion,int type,long playerId,PlayConfigCallback callback){
        // The String values are cast so they bind to addParam's Object overload.
        addParam("brand", (Object) brand);
        addParam("model", (Object) model);
        // The app version goes out under the key version, not appVersion.
        addParam("version", (Object) appVersion);
        addParam("type",type);
        addParam("playerId",playerId);
        // sdkVer is always read from the running device, not passed in by the caller.
        addParam("sdkVer", DisplayUtil.getSdkVersion());
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.playOffset;
        super.request(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<PlayConfig>(PlayConfig.class) {
                    @Override
                    public void onResponse(PlayConfig aBoolean, boolean isFromCache) {
                        // A null callback is allowed; the config is then dropped.
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Errors pass through unchanged.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    /**
     * Fixes ResponseCallback's result type to PlayConfig.
     */
    public interface PlayConfigCallback extends ResponseCallback<PlayConfig> {
    }
}
