/*
 * Sends a praise request for one player id under the praiseFriend key and forwards the reply or
 * the error to a StringCallback.
 */
package com.zaltatro.ktv.android.protocol.kingpk;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class PraiseFriendProtocol extends BaseProtocol {
    public interface StringCallback extends ResponseCallback<String> {
    }

    public PraiseFriendProtocol(Context appContext) {
        super(appContext);
    }

    public void loadPraiseFriend(long playerId, final StringCallback callback) {
        addParam("playerId", playerId);
        // The listener is typed to String, so the entity given to onSuccess is the reply as a
        // String; the callback is also passed to requestWithCallback.
        super.requestWithCallback(KtvConfigKeys.praiseFriend, KtvConfigUrls.getSing7Url(KtvConfigKeys.praiseFriend), new ProtocolResponseListener<String>(String.class) {
            @Override
            public void onResponse(String entity, boolean isCache) {
                // Both branches check the callback, so passing null still sends the request but
                // ignores its outcome.
                if (callback != null) {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onError(int ecode, String eMsg, ProtocolError error) {
                if (callback != null) {
                    callback.onFail(ecode, eMsg, error);
                }
            }
        }, callback);
    }
}
