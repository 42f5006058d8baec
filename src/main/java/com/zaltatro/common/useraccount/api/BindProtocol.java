package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.StatusResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Binds another platform's account (partner 1 QQ, 3 Weibo, 36 WeChat) to the signed-in user at the
 * account server (setting third_bind_url). Synchronous; null when the server could not be asked.
 */
public class BindProtocol {
    static final ConfigKey BIND_URL = new ConfigKey("third_bind_url");

    /**
     * isGrant: the user allowed the server to read the platform's profile; isMerged: the account
     * is taken over even when it is bound to another user already.
     */
    public StatusResult bind(int partnerId, String openId, String accessToken, String nickname,
                             boolean isGrant, boolean isMerged) {
        BindRequest request = new BindRequest(partnerId, openId, accessToken, nickname, isGrant, isMerged);
        BindResponse response = new BindResponse();
        try {
            NetworkManager.getInstance().execute(request, response);
            StatusResult result = new StatusResult();
            response.getResponseData(result);
            return result;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    static class BindResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object o) {
            StatusResult result = (StatusResult) o;
            try {
                JSONObject responseObj = new JSONObject(indicatorView);
                result.setStatus(responseObj.optInt("status"));
                result.setErrorCode(responseObj.optInt("error_code"));
                result.setData(responseObj.optString("data"));
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    static class BindRequest extends BaseUpdateRequest {
        BindRequest(int partnerId, String openId, String accessToken, String nickname, boolean isGrant,
                    boolean isMerged) {
            HashMap map = new HashMap();
            map.put("clienttime", clientTime);
            map.put("token", UserPrefs.getLoginAccountName());
            params.put("p", ParamEncryptor.encrypt(UserAccountUtils.mapToJson(map),
                    ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY)));
            params.put("userid", UserPrefs.getValidUserId());
            params.put("partnerid", partnerId);
            params.put("openid", openId);
            params.put("access_token", accessToken);
            params.put("nickname", nickname == null ? "" : nickname);
            params.put("is_grant", isGrant ? 1 : 0);
            params.put("force", isMerged ? 1 : 0);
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
            return ConfigManager.getInstance().getValue(BIND_URL);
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
