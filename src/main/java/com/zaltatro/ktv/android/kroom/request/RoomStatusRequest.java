/*
 * Fetches the room status for the current player and passes the RoomStatus or the failure to the
 * callback. The only parameter is the player id. useCache returns false, and the request goes
 * through plain sendRequest with no refresh variant.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.kroom.entity.RoomStatus;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class RoomStatusRequest extends BaseKRoomRequest {

    public RoomStatusRequest(Context context) {
        super(context, 0);
    }

    public void fetchRoomStatus(final RoomStatusCallback callback) {
        // The player id comes from GlobalUser2 at call time, not from the caller.
        addParam("user_id", GlobalUser2.getKtvPlayerId());

        ConfigKey configKey = KtvConfigKeys.roomStatus;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        // The listener is typed, so onResponse gets a RoomStatus directly. A null callback drops
        // both outcomes.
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
        // Returns false, unlike RoomListRequest and TagRoomListRequest, which return true.
        return false;
    }

    public interface RoomStatusCallback extends ResponseCallback<RoomStatus> {
    }
}
