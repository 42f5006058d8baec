/*
 * Sends a request to change the logged-in user's login mobile number and turns the server reply
 * into an UnbindResult. requestUpdateLoginMobile builds an inner UpdateMobileRequest and runs it
 * through the shared NetworkManager with a LoginStatusParser as the response handler. It then has
 * the parser fill the result. The request body mixes plain fields with an encrypted "p" field, and
 * the user data it needs is read from the stored login user info at the moment the body is built.
 */
package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.entity.UnbindResult;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 更换登录手机号
 */

public class LoginMobileUpdater {

    /**
     * Network errors are logged and swallowed, so the parser is still asked to fill the result;
     * the caller always gets an UnbindResult back and must read its fields rather than expect an
     * exception.
     */
    public UnbindResult requestUpdateLoginMobile(String verifyCode, String mobile, boolean forceBind, boolean keepSongList) {
        UnbindResult result = new UnbindResult();
        UpdateMobileRequest request = new UpdateMobileRequest(verifyCode, mobile, forceBind, keepSongList);
        LoginStatusParser parser = new LoginStatusParser();
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) parser);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        parser.parseResponse(result);
        return result;
    }

    /**
     * Holds the four call arguments; keepSongList is stored as copySongList and only adds a body
     * field when true.
     */
    private class UpdateMobileRequest extends BaseUpdateRequest {
        private boolean forceBind;
        private String mobile;
        private boolean copySongList;
        private String verifyCode;

        public UpdateMobileRequest(String verifyCode, String mobile, boolean forceBind, boolean keepSongList) {
            this.mobile = mobile;
            this.verifyCode = verifyCode;
            this.forceBind = forceBind;
            this.copySongList = keepSongList;
        }

        public ConfigKey getUrlKey() {
            return ConfigKeys.UPDATE_LOGIN_MOBILE;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A login user must be stored here, since its userId and token are read without a
            // check; the token only travels inside the encrypted part.
            UserInfo2 info = UserPrefs.getLoginUserInfo();
            params.put("userid", info.userId);
            params.put("mobile", mobile);
            // Booleans are sent as numbers, so forceBind true becomes "force_bind": 1 and false
            // becomes 0.
            params.put("force_bind", forceBind ? 1 : 0);
            // params and clientTime come from BaseUpdateRequest; this second map holds the three
            // values that are encrypted.
            Map<String, Object> paramsMap = new HashMap<String, Object>(3);
            paramsMap.put("clienttime", clientTime);
            paramsMap.put("code", verifyCode);
            paramsMap.put("token", info.token);
            if (DebugLog.enabled) {
                DebugLog.logDebug("dev-usercount", "token set = " + (info.token != null));
            }
            // The inner map is serialized to JSON, encrypted with the key read from config under
            // ENCRYPT_KEY, and stored as "p" beside the plain fields.
            params.put("p", ParamEncryptor.encrypt(UserAccountUtils.toJsonString(paramsMap), ConfigManager.getInstance().getString(ConfigKeys.ENCRYPT_KEY)));

            // When keepSongList is false, copy_songlist is left out of the body rather than sent
            // as 0.
            if (copySongList) {
                params.put("copy_songlist", 1);
            }

            String json = UserAccountUtils.toJsonString(params);

            // If the string cannot be encoded the exception is only logged and the method returns
            // null.
            try {
                return new StringEntity(json);
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
            }

            return null;
        }

        @Override
        public String getUrl() {
            // The URL is looked up in config each time, under the UPDATE_LOGIN_MOBILE key.
            return ConfigManager.getInstance().getString(getUrlKey());
        }

        @Override
        public String getRequestModuleName() {
            return "UpdateLoginMobile";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
}
