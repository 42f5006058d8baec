package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.AddOrDelBookmarkResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Takes a work out of the user's bookmarked (favourite) works; the answer's result says whether it
 * went (1), failed (0) or came too often (2).
 */
public class AddOrDelBookmarkProtocol extends BaseProtocol {

    public AddOrDelBookmarkProtocol(Context context) {
        super(context);
    }

    public void request(long userId, long opusId, final AddOrDelBookmarkCallback callback) {
        addParam("userId", userId);
        addParam("opusId", opusId);
        ConfigKey configKey = KtvConfigKeys.delFavorite;
        super.requestWithCallback(configKey, KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<AddOrDelBookmarkResult>(AddOrDelBookmarkResult.class) {
                    @Override
                    public void onResponse(AddOrDelBookmarkResult result, boolean isFromCache) {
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
                }, callback);
    }

    public interface AddOrDelBookmarkCallback extends ResponseCallback<AddOrDelBookmarkResult> {
    }
}
