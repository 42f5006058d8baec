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
 * Asks the account server (setting check_password_url) whether a password may be set for the
 * signed-in user before it is saved.
 */
public class AccountApi {
    static final ConfigKey CHECK_PASSWORD_URL = new ConfigKey("check_password_url");

    /** status 1: the server answered; errorCode then 0 the password may be set, 1 it is too weak. */
    public static class VerifyResult {
        public int status;
        public int errorCode;
    }

    private volatile boolean cancelled;

    /**
     * Blocking. extra: what else the check takes (empty for none). A check given up with
     * cancelRequest while it ran answers status 1 with no verdict (errorCode -1).
     */
    public VerifyResult verify(String password, String extra) {
        cancelled = false;
        UnbindResult answer = new UnbindResult();
        LoginStatusParser parser = new LoginStatusParser();
        try {
            NetworkManager.getInstance().execute(new CheckRequest(password, extra), parser);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        parser.parseResponse(answer);
        VerifyResult result = new VerifyResult();
        if (cancelled) {
            result.status = 1;
            result.errorCode = -1;
            return result;
        }
        result.status = answer.status;
        result.errorCode = answer.status == 1 ? answer.dataValue : answer.errorCode;
        return result;
    }

    /** Gives up the check that is running: its answer is not acted on. */
    public void cancelRequest() {
        cancelled = true;
    }

    private static final class CheckRequest extends BaseUpdateRequest {
        CheckRequest(String password, String extra) {
            HashMap map = new HashMap();
            String signKey = ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY);
            params.put("userid", UserPrefs.getValidUserId());
            map.put("clienttime", (int) (System.currentTimeMillis() / 1000));
            map.put("token", UserPrefs.getLoginAccountName());
            map.put("pwd", password);
            if (extra != null && extra.length() > 0) {
                map.put("extra", extra);
            }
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
            return ConfigManager.getInstance().getValue(CHECK_PASSWORD_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "check_password";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
