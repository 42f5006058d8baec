/*
 * Loads the room configuration with no parameters of its own and hands the KRoomConfig or the
 * failure to the callback. Three base-class hooks are overridden with constant answers: useCache
 * and useLocalFallback return true, and isEncrypted returns false. The raw listener receives the
 * result as an Object and casts it to KRoomConfig before the callback sees it.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.KRoomConfig;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class RoomConfigRequest extends BaseKRoomRequest {

    public RoomConfigRequest(Context context) {
        super(context, 0);
    }

    public void requestRoomConfig(final RoomConfigCallback callback) {
        ConfigKey configKey = KtvConfigKeys.roomConfig;

        String url = KtvConfigUrls.getBaseUrl(configKey);
        // Nothing is added with addParam before this request is sent.
        super.sendRequest(configKey, url, new ProtocolResponseListener(KRoomConfig.class) {
            @Override
            public void onResponse(Object result, boolean isSuccess) {
                handleSuccess((KRoomConfig) result, isSuccess);
            }

            public void handleSuccess(KRoomConfig result, boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int status, String message, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(status, message, error);
                }
            }
        });
    }

    @Override
    protected boolean useCache() {
        return true;
    }

    @Override
    protected boolean useLocalFallback() {
        // Of the requests here, only this one overrides useLocalFallback and isEncrypted.
        return true;
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    public interface RoomConfigCallback extends ResponseCallback<KRoomConfig> {
    }
}
