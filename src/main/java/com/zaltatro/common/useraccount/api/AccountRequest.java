package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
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

/**
 * Sets the first password of the signed-in account (one made by a text-message or partner
 * sign-in) on the account server (setting set_password_url). The answer may carry a new token.
 */
public class AccountRequest {
    static final ConfigKey SET_PASSWORD_URL = new ConfigKey("set_password_url");

    /** Blocking; the answer is filled from whatever the server sent (status 0 when nothing came). */
    public UnbindResult submit(String password) {
        UnbindResult result = new UnbindResult();
        LoginStatusParser parser = new LoginStatusParser();
        try {
            NetworkManager.getInstance().execute(new SetPasswordRequest(password), parser);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        parser.parseResponse(result);
        return result;
    }

    private static final class SetPasswordRequest extends BaseUpdateRequest {
        SetPasswordRequest(String password) {
            HashMap map = new HashMap();
            String signKey = ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY);
            params.put("userid", UserPrefs.getValidUserId());
            map.put("clienttime", (int) (System.currentTimeMillis() / 1000));
            map.put("token", UserPrefs.getLoginAccountName());
            map.put("pwd", password);
            params.put("p", ParamEncryptor.encrypt(UserAccountUtils.mapToQueryString(map), signKey));
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(UserAccountUtils.mapToQueryString(params));
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(SET_PASSWORD_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "set_password";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
