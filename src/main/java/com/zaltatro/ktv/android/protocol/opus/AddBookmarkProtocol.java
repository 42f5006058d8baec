package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import com.zaltatro.dto.sing.opus.AddOrDelBookmarkResult;

/** Adds an opus to the user's favourites; the answer's result: 1 added, 3 already there, 2 the limit is reached, -1 failed. */
public class AddBookmarkProtocol extends BaseProtocol {

    public interface AddBookmarkCallback {
        void onSuccess(AddOrDelBookmarkResult result);

        void onError(int errorCode, String errorMessage, ProtocolError error);
    }

    public AddBookmarkProtocol(Context context) {
        super(context);
    }

    public void request(long userId, long opusId, final AddBookmarkCallback callback) {
        addParam("userId", userId);
        addParam("opusId", opusId);
        ConfigKey key = KtvConfigKeys.addFavorite;
        sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), false,
                new ProtocolResponseListener<AddOrDelBookmarkResult>(AddOrDelBookmarkResult.class) {
                    @Override
                    public void onResponse(AddOrDelBookmarkResult result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}
