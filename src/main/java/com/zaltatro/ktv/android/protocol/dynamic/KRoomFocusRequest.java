package com.zaltatro.ktv.android.protocol.dynamic;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.event.DynamicKRoomFocus;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;

/** Fetches the K rooms that a player follows (with who is in them), as a list of DynamicKRoomFocus. */
public class KRoomFocusRequest extends BaseProtocol {

    /** Gets the List of DynamicKRoomFocus as its result. */
    public interface Callback extends ResponseCallback<Object> {
    }

    public KRoomFocusRequest(Context context) {
        super(context);
    }

    public void request(long playerId, final Callback callback) {
        addParam("playerId", playerId);
        ConfigKey key = KtvConfigKeys.kroomMyFocus;
        sendRequestWithOption(key, KtvConfigUrls.getSing7Url(key), false,
                new ProtocolResponseListener<DynamicKRoomFocus[]>(DynamicKRoomFocus[].class) {
                    @Override
                    public void onResponse(DynamicKRoomFocus[] result, boolean isFromCache) {
                        if (callback != null) {
                            callback.onSuccess(result == null ? new ArrayList<DynamicKRoomFocus>()
                                    : new ArrayList<>(Arrays.asList(result)));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}
