package com.zaltatro.android.app.msgchat.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.bean.SourceInfo;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Asks the message server where another user came to the chat from (its title and the user's
 * nickname there), for the given kind of source. The address is the config value of
 * "msg.source_info".
 */
public class SourceInfoProtocol {
    static final ConfigKey SOURCE_INFO_URL = new ConfigKey("msg.source_info");

    /** The source; status stays 0 when the request fails. Blocks: not on the main thread. */
    public SourceInfo request(long targetUserId, int sourceType) {
        SourceInfo info = new SourceInfo();
        SourceInfoRequest request = new SourceInfoRequest();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("token", String.valueOf(UserPrefs.getToken()));
        params.put("t_userid", targetUserId);
        params.put("source_type", sourceType);
        request.setParams(params);
        SourceInfoHandler handler = new SourceInfoHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(info);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return info;
    }

    static class SourceInfoRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return SOURCE_INFO_URL;
        }
    }

    static class SourceInfoHandler extends BaseHttpCallback<SourceInfo> {
        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        /** {"status":1,"errcode":0,"data":{"title":..,"nickname":..}} */
        @Override
        public void getResponseData(SourceInfo info) {
            if (TextUtils.isEmpty(responseString) || info == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                info.status = root.optInt("status");
                info.errorCode = root.optInt("errcode");
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    info.hasData = true;
                    info.title = data.optString("title");
                    info.nickName = data.optString("nickname");
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
    }
}
