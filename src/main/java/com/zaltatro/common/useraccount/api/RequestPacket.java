package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.UserDetail;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Asks the account server (setting third_user_detail_url) which of its users another platform's
 * account (partner 1 QQ, 3 Weibo, 36 WeChat) is bound to, with that user's profile. Synchronous;
 * null when the server could not be asked.
 */
public class RequestPacket {
    static final ConfigKey USER_DETAIL_URL = new ConfigKey("third_user_detail_url");

    public UserDetail requestUserDetail(String openId, String partnerId, String accessToken) {
        DetailRequest request = new DetailRequest(openId, partnerId, accessToken);
        DetailResponse response = new DetailResponse();
        try {
            NetworkManager.getInstance().execute(request, response);
            UserDetail detail = new UserDetail();
            response.getResponseData(detail);
            return detail;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    static class DetailResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object o) {
            UserDetail detail = (UserDetail) o;
            try {
                JSONObject responseObj = new JSONObject(indicatorView);
                detail.status = responseObj.optInt("status");
                detail.errorCode = responseObj.optInt("error_code");
                detail.data = responseObj.optString("data");
                JSONObject data = responseObj.optJSONObject("data");
                if (data != null) {
                    detail.userId = data.optString("userid");
                    detail.uid = data.optString("uid");
                    detail.userName = data.optString("username");
                    detail.nickname = data.optString("nickname");
                    detail.userPic = data.optString("pic");
                    detail.favCount = data.optInt("fav_count");
                    detail.listenCount = data.optInt("listen_count");
                    detail.vipFlag = data.optInt("vip_flag");
                    detail.vipIcon = data.optString("vip_icon");
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    static class DetailRequest extends BaseUpdateRequest {
        DetailRequest(String openId, String partnerId, String accessToken) {
            params.put("openid", openId);
            params.put("partnerid", partnerId);
            params.put("access_token", accessToken);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(UserAccountUtils.mapToJson(params), "utf-8");
            } catch (Exception e) {
                DebugLog.e(e);
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(USER_DETAIL_URL);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
