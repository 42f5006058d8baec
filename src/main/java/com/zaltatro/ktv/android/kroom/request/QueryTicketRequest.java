/*
 * Sends a request to the URL configured under ticketGotAmount and passes the QueryTicketRet or the
 * failure to the callback. Callers supply the app agent and the user id. The session value is the
 * logged-in account name, read when the call is made. It passes 1 to the base constructor, as
 * RoomTicketRequest does, where the list requests pass 0.
 */
package com.zaltatro.ktv.android.kroom.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.kroom.looplive.entity.QueryTicketRet;
import com.zaltatro.ktv.android.kroom.request.base.BaseKRoomRequest;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

public class QueryTicketRequest extends BaseKRoomRequest {

    public QueryTicketRequest(Context context) {
        super(context, 1);
    }

    public void queryTicket(String appAgent, long userId,
                            final QueryTicketCallback callback) {
        addParam("app_agent", (Object) appAgent);
        addParam("user_id", userId);
        // Read from UserPrefs at call time, so it reflects the account logged in at that moment.
        addParam("session", (Object) UserPrefs.getLoginAccountName());

        ConfigKey configKey = KtvConfigKeys.ticketGotAmount;
        String url = KtvConfigUrls.getBaseUrl(configKey);
        // There is no useCache override, so caching follows the base class default. There is also
        // no refresh path, unlike the list requests.
        super.sendRequest(configKey, url, new ProtocolResponseListener<QueryTicketRet>(QueryTicketRet.class) {
            @Override
            public void onResponse(QueryTicketRet result, boolean isSuccess) {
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

    public interface QueryTicketCallback extends ResponseCallback<QueryTicketRet> {
    }
}
