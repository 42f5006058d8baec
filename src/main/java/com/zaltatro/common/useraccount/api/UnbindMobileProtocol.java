/*
 * Unbinds a mobile number from the current user by posting the user id, a type and two encrypted
 * payloads to the configured unbind URL. unbindMobile runs the request through NetworkManager with
 * a LoginStatusParser. It then has that parser fill a new UnbindResult, which is returned even
 * when the request threw.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.UnbindResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class UnbindMobileProtocol {
    public UnbindResult unbindMobile(String mobile, String code, int type) {
        UnbindResult result = new UnbindResult();
        UnbindMobileRequest request = new UnbindMobileRequest(mobile, code, type);
        LoginStatusParser parser = new LoginStatusParser();
        try {
            NetworkManager.getInstance().execute(request, parser);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Also runs after a failed execute, so the returned result is never null.
        parser.parseResponse(result);

        return result;
    }
    
    private static final class UnbindMobileRequest extends BaseUpdateRequest {
        public UnbindMobileRequest(String mobile, String code, int type) {
            HashMap map = new HashMap();
            String signKey = ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY);
            long userId = UserPrefs.getValidUserId();
            // A local client time in whole seconds, cast to int, is used here instead of the
            // inherited clientTime; for example, 12_345_678 ms becomes 12_345. Both payloads use
            // this value.
            int clientTime = (int) (System.currentTimeMillis() / 1000);

            params.put("userid", userId);
            params.put("type", type);
            // The map is cleared before each payload, so p carries only clienttime and token, and
            // p_code only clienttime, mobile and code.
            map.clear();
            map.put("clienttime", clientTime);
            map.put("token", UserPrefs.getLoginAccountName());
            // These payloads are serialised with mapToQueryString, not mapToJson as the
            // bind-status and check-mobile payloads are, before encryption with PARAM_SIGN_KEY.
            String value = ParamEncryptor.encrypt(UserAccountUtils.mapToQueryString(map), signKey);
            params.put("p", value);
            
            map.clear();
            map.put("clienttime", clientTime);
            map.put("mobile", mobile);
            map.put("code", code);
            value = ParamEncryptor.encrypt(UserAccountUtils.mapToQueryString(map), signKey);
            params.put("p_code", value);
        }
    
        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity result = null;
            // The body is form-style. An encoding failure is logged and the entity is null.
            String json = UserAccountUtils.mapToQueryString(params);
            try {
                result = new StringEntity(json);
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return result;
        }
    
        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(ConfigKeys.UNBIND_MOBILE_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "unbind_mobile";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
