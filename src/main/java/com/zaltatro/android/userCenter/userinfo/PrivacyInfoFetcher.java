/*
 * Fetches the logged-in user's privacy visibility flags with a blocking POST and copies them into
 * a PrivacySettings. fetchPrivacySettings pairs a PrivacyInfoRequest with a
 * PrivacyInfoResponseHandler and runs them through NetworkManager. The request sends the user id,
 * the inherited params and an encrypted "p" field. The handler keeps the body text in a field, and
 * only setContext fills it. getResponseData then parses whatever setContext stored, so a body must
 * arrive before parsing or the result is left unchanged. Failures are logged and the caller gets
 * the defaults.
 */
package com.zaltatro.android.userCenter.userinfo;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes.ResponseType;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PrivacyInfoFetcher {
    /**
     * Never returns null. On any exception the fresh object comes back as built, with status 0,
     * errorCode 0 and every flag -1, which isSuccess reports as failure.
     */
    public static PrivacySettings fetchPrivacySettings() {
        PrivacySettings privacySettings = new PrivacySettings();
        PrivacyInfoRequest privacyInfoRequest = new PrivacyInfoRequest();
        ResponseHandler privacyInfoResponseHandler = new PrivacyInfoResponseHandler();
        try {
            NetworkManager.getInstance().execute(privacyInfoRequest, privacyInfoResponseHandler);
            // Parsing runs only after execute returns. The handler has no reference to the result
            // object until it is passed in here.
            privacyInfoResponseHandler.getResponseData(privacySettings);
        } catch (Exception e2) {
            DebugLog.logError(e2);
        }
        return privacySettings;
    }

    /**
     * Read request. The base class supplies the params map and clientTime; this class adds only
     * the config key, module name, method and the body below.
     */
    private static class PrivacyInfoRequest extends BaseUserInfoRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.PRIVACY_INFO_KEY;
        }

        @Override
        public String getRequestModuleName() {
            return "GetSelfUserInfoPrivacyRequestPackage";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // If getLoginUserInfo returns null, reading userId throws and the catch below
                // turns that into a null entity.
                UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("userid", loginUserInfo.userId);
                Map<String, Object> params = this.params;
                // Params entries overwrite same-named keys already set, and the later "p" put
                // overwrites any params entry named p.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
                // Signed part of the request, encrypted with the configured key
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("clienttime", this.clientTime);
                jSONObject2.put("userid", loginUserInfo.userId);
                // The encrypted text of {clienttime, userid} goes under "p", so the user id
                // travels both in clear and inside p.
                jSONObject.put("p", ParamEncryptor.encrypt(jSONObject2.toString(), ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY)));
                String jSONObject3 = jSONObject.toString();
                return new StringEntity(jSONObject3);
            } catch (Exception e2) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e2);
                    return null;
                }
                return null;
            }
        }
    }

    private static class PrivacyInfoResponseHandler implements ResponseHandler {
        /**
         * Raw response text, written by setContext and read by parseResponse; it stays null until
         * a non-empty body arrives.
         */
        private String responseBody;

        @Override
        public ResponseType getResponseType() {
            return ResponseType.JSON;
        }

        @Override
        public void getResponseData(Object obj) {
            parseResponse((PrivacySettings) obj);
        }

        @Override
        public void setContext(byte[] bArr) {
            // Null or empty arrays are ignored, so an earlier body, if any, is kept.
            if (bArr != null && bArr.length > 0) {
                try {
                    this.responseBody = new String(bArr, "UTF-8");
                } catch (Exception e2) {
                    if (DebugLog.enabled) {
                        DebugLog.logError("torahlog", e2);
                    }
                }
            }
        }

        @Override
        public void onHeaderException(int i, String str, int i2, Header[] headerArr) {
        }

        @Override
        public void onContentException(int i, String str, int i2, byte[] bArr) {
        }

        /**
         * Fills the result from the stored JSON. It sets status whenever the text parses, and
         * error_code and the four flags only when status is 1. Example:
         * {"status":1,"error_code":0,"data":{"info_visible":1}} gives status 1, errorCode 0,
         * infoVisible 1 and the other three flags -1. Missing keys fall back to 0 for status and
         * error_code, and to -1 for the flags.
         */
        public void parseResponse(PrivacySettings privacySettings) {
            String str = this.responseBody;
            if (str == null) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(str);
                privacySettings.status = jSONObject.optInt("status", 0);
                if (privacySettings.status == 1) {
                    privacySettings.errorCode = jSONObject.optInt("error_code", 0);
                    // A missing "data" key, or one that is not an object, leaves the flags at
                    // their current values.
                    if (jSONObject.has("data")) {
                        JSONObject optJSONObject = jSONObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            privacySettings.infoVisible = optJSONObject.optInt("info_visible", -1);
                            privacySettings.commentVisible = optJSONObject.optInt("comment_visible", -1);
                            privacySettings.studentVisible = optJSONObject.optInt("student_visible", -1);
                            privacySettings.followVisible = optJSONObject.optInt("follow_visible", -1);
                        }
                    }
                }
            } catch (Exception e2) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e2);
                }
            }
        }
    }
}
