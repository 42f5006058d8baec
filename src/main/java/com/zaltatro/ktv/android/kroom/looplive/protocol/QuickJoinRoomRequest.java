package com.zaltatro.ktv.android.kroom.looplive.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.RoomStatus;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * Asks for a singing room to join at once (the queue-to-sing entry): the answer is the room, or
 * room_id -1 when none is free. Never served from cache.
 */
public class QuickJoinRoomRequest extends BaseKRoomRequest {

    public QuickJoinRoomRequest(Context context) {
        super(context, 0);
    }

    /** userId: the K-song player asking; micType: the kind of mic the room should have. */
    public void requestQuickJoin(long userId, int micType, final QuickJoinCallback callback) {
        addParam("user_id", userId);
        addParam("mic_type", micType);

        ConfigKey configKey = KtvConfigKeys.quicklyJoin;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        super.sendRequest(configKey, url, new ProtocolResponseListener<RoomStatus>(RoomStatus.class) {
            @Override
            public void onResponse(RoomStatus result, boolean isSuccess) {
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
        return false;
    }

    public interface QuickJoinCallback extends ResponseCallback<RoomStatus> {
    }
}
