/*
 * Fetches the current user's level information from the URL under the giftPlayerLevelInfo config
 * key and returns it as UserLevelInfo. It sends no parameters and overrides BaseProtocol's hook so
 * that the response is not read from cache. The listener forwards success or error to the
 * callback.
 */
package com.zaltatro.ktv.android.protocol.player;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.player.UserLevelInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * 用户等级信息
 *
 */
public class UserLevelProtocol extends BaseProtocol {


    public UserLevelProtocol(Context context) {
        super(context);
    }

    @Override
    protected boolean useCache() {
        // Tells BaseProtocol not to answer this request from cache, so each call asks the server.
        return false;
    }

    /**
     * The parameter is typed as plain ResponseCallback, so any ResponseCallback is accepted; the
     * result delivered is a UserLevelInfo.
     */
    public void loadUserLevel(ResponseCallback callback){
        ConfigKey configKey = KtvConfigKeys.giftPlayerLevelInfo;
        super.request(configKey,
               KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<UserLevelInfo>(UserLevelInfo.class) {
                    @Override
                    public void onResponse(UserLevelInfo aBoolean, boolean isFromCache) {
                        if (callback != null) {
                            // A null callback is allowed; the result is then dropped.
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        if (callback != null) {
                            // Errors pass through unchanged.
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    /**
     * A typed callback callers can implement; loadUserLevel accepts it as a ResponseCallback.
     */
    public interface UserLevelCallback extends ResponseCallback<UserLevelInfo> {
    }
}
