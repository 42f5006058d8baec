package com.zaltatro.ktv.android.protocol.cover;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.song.songs.CoverBarConfig;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Fetches the config of the sing bar on the player's cover (a CoverBarConfig): where the K-song
 * app's package is, and how a tap goes on with the app installed or not.
 */
public class CoverBarConfigProtocol extends BaseProtocol {

    /** Gets the CoverBarConfig as its result. */
    public interface Callback extends ResponseCallback<Object> {
    }

    public CoverBarConfigProtocol(Context context) {
        super(context);
    }

    /** type: the page the bar is on. */
    public void request(int type, final Callback callback) {
        addParam("type", type);
        ConfigKey key = KtvConfigKeys.listenBarConfig;
        super.request(key, KtvConfigUrls.getListenGuideUrl(key), new ProtocolResponseListener<CoverBarConfig>(CoverBarConfig.class) {
            @Override
            public void onResponse(CoverBarConfig result, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String message, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(code, message, error);
                }
            }
        });
    }
}
