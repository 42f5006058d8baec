/*
 * Fetches the player level configuration list from the URL under the playerLevelConfig config key
 * and returns it as LevelConfigList. It sends no parameters. It overrides BaseProtocol's hooks so
 * that responses are read from and saved to the cache and no login is required. Success and errors
 * go to the optional LevelConfigCallback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.scommon.LevelConfigList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 获取等级配置
 *
 */
public class LevelConfigProtocol extends BaseProtocol {


    public LevelConfigProtocol(Context context) {
        super(context);
    }

    /**
     * No parameters are added; the request is fully defined by the config key.
     */
    public void loadLevelConfig(LevelConfigCallback callback){
        ConfigKey configKey = KtvConfigKeys.playerLevelConfig;
        super.request(configKey,
               KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<LevelConfigList>(LevelConfigList.class) {
                    @Override
                    public void onResponse(LevelConfigList aBoolean, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        // Errors pass through unchanged to the callback.
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    @Override
    protected boolean useCache() {
        // Tells BaseProtocol this request may be answered from cache.
        return true;
    }

    @Override
    protected boolean saveCache() {
        // Tells BaseProtocol to store the response in cache for later calls.
        return true;
    }

    @Override
    protected boolean needLogin() {
        // Marks the request as allowed without a logged-in user.
        return false;
    }

    /**
     * Fixes ResponseCallback's result type to LevelConfigList.
     */
    public interface LevelConfigCallback extends ResponseCallback<LevelConfigList> {
    }
}
