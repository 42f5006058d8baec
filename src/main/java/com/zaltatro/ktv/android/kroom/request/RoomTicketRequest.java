/*
 * Sends a request under the ticketGet config key for the given app agent and user. The ticket id
 * is fixed to KTVConfigure.KTV_KROOM_CREATE_ROOM_TICKET_ID, and the session is the logged-in
 * account name. The answer is parsed as a Boolean and handed to the callback unchanged, and a
 * failure goes to onFail. Like QueryTicketRequest, it passes 1 to the base constructor and has no
 * useCache override.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.entity.KTVConfigure;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class RoomTicketRequest extends BaseKRoomRequest {

    public RoomTicketRequest(Context context) {
        super(context, 1);
    }

    public void checkRoomTicket(String appAgent, long userId,
                                final RoomTicketCallback callback) {
        addParam("app_agent", (Object) appAgent);
        addParam("user_id", userId);
        // The ticket id is not a parameter of checkRoomTicket, so every call sends this constant.
        addParam("ticket_id", KTVConfigure.KTV_KROOM_CREATE_ROOM_TICKET_ID);
        addParam("session", (Object) UserPrefs.getLoginAccountName());

        ConfigKey configKey = KtvConfigKeys.ticketGet;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        super.sendRequest(configKey, url, new ProtocolResponseListener<Boolean>(Boolean.class) {
            @Override
            public void onResponse(Boolean result, boolean isSuccess) {
                if (callback != null) {
                    // The Boolean is forwarded whatever isSuccess says, and callers receive the
                    // value unchanged.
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

    public interface RoomTicketCallback extends ResponseCallback<Boolean> {
    }
}
