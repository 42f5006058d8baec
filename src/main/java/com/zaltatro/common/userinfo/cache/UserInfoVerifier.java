/*
 * Sends a signed POST that checks a user-supplied code for an event and turns the text reply into
 * a NetworkResult<VerifyInfo>. verifyUserInfo builds a VerifyRequest, which gathers app, user and
 * device fields and signs them with the HashMap two-argument SsaUtils.sign. It passes the request
 * and a VerifyResponseHandler to NetworkManager, then parses whatever reply text the handler holds
 * once request returns. The handler captures the body from both the normal path and the
 * content-error path.
 */
package com.zaltatro.common.userinfo.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.VerifyInfo;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.UserDataStore;
import com.zaltatro.fanxing.ums.util.ClickThrottle;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoVerifier {

    /**
     * 提交用户信息校验请求，返回解析后的结果
     */
    public NetworkResult<VerifyInfo> verifyUserInfo(String eventId, String xForwardedFor, int type, String code) {
        NetworkResult<VerifyInfo> result = new NetworkResult<>();
        VerifyRequest request = new VerifyRequest(eventId, xForwardedFor, type, code);
        VerifyResponseHandler rh = new VerifyResponseHandler();
        // Request failures are logged and swallowed, so parsing still runs; with no captured text
        // the result comes back with status 0 and no data.
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) rh);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        // parseResponse resets status first, so running it again on the same captured text gives
        // the same outcome.
        rh.parseResponse(result);
        return result;
    }

    private final static class VerifyRequest extends BaseRequest {

        private HashMap<String, Object> params;

        public VerifyRequest(String eventId, String xForwardedFor, int type, String code) {
            Context context = KGCommonApplication.getContext();
            long userId = UserPrefs.getValidUserId();
            long appId = ConfigManager.getInstance().getLong(ConfigKeys.APP_ID);
            int clientVer = UserAccountUtils.getClientVersion(context);
            int registerTime;
            if (UserDataStore.getUserData() == null) {
                registerTime = 0;
            } else {
                // The registration time is converted from milliseconds to whole seconds and cast
                // to int; with no stored user data it is 0.
                registerTime = (int) (DateUtils2.parseTime(UserDataStore.getUserData().getRegTime()) / 1000L);
            }

            String signKey = ConfigManager.getInstance().getString(ConfigKeys.SIGN_KEY);

            String macAddress = SecretAccess.getMacAddress(context);

            params = new HashMap<>();
            params.put("appid", appId);
            params.put("clientver", clientVer);
            params.put("timestamp", System.currentTimeMillis() / 1000);
            params.put("clientip", ClickThrottle.getClientIp(context));
            params.put("mid", DisplayUtils.getMid(context));
            params.put("userid", userId);
            params.put("v_type", type);
            params.put("verifycode", code);
            params.put("eventid", eventId);
            params.put("registerTime", registerTime);
            params.put("xForwardedFor", xForwardedFor);
            params.put("macAddress", macAddress);
            params.put("imei", DisplayUtils.getImei(context));
            // Signing runs after every other field is in the map and before sign is added. The
            // signature therefore covers all fields except sign, and any parameter put after this
            // line would go unsigned.
            String sign = SsaUtils.sign(params, signKey);
            params.put("sign", sign);
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(ConfigKeys.VERIFY_USER_INFO_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String postParam = UserAccountUtils.buildParams(params);
            try {
                // The single-argument StringEntity constructor uses the library's default charset
                // rather than UTF-8; if it fails, the request gets a null body.
                return new StringEntity(postParam);
            } catch (UnsupportedEncodingException e) {
                DebugLog.printException(e);
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "verify_user_info";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    private final static class VerifyResponseHandler implements ResponseHandler {

        public String responseText;

        @Override
        public void getResponseData(Object response) {
            parseResponse((NetworkResult<VerifyInfo>) response);
        }

        @Override
        public void setContext(byte[] bdata) {
            // A null or empty body leaves responseText unchanged.
            if (bdata != null && bdata.length > 0) {
                try {
                    responseText = new String(bdata, "UTF-8");
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        /**
         * Header failures capture nothing, so parseResponse sees no text and reports status 0.
         */
        @Override
        public void onHeaderException(int status, String headerString, int reason, Header[] headers) {

        }

        @Override
        public void onContentException(int status, String errMessage, int kind, byte[] bdata) {
            // Error bodies are kept too, so a JSON error reply still reaches parseResponse and
            // sets status and error_code from it.
            try {
                if (bdata != null && bdata.length > 0) {
                    responseText = new String(bdata, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }

        public void parseResponse(NetworkResult<VerifyInfo> result) {
            if (result == null) return;

            // Status 0 is written before the text check, so an empty reply leaves the result with
            // status 0 and no data.
            result.setStatus(0);
            if (TextUtils.isEmpty(responseText)) return;

            try {
                JSONObject json = new JSONObject(responseText);
                // Both fields become 0 when the key is absent from the reply.
                result.setStatus(json.optInt("status", 0));
                result.setErrorCode(json.optInt("error_code", 0));

                if (!result.isSuccess()) return;

                VerifyInfo response = new VerifyInfo();
                // The VerifyInfo is attached before the data object is read, so a successful reply
                // with no data object still yields a non-null, empty VerifyInfo.
                result.setData(response);
                JSONObject data = json.optJSONObject("data");
                if (data == null) return;

                response.setCodeDesc(data.optString("codeDesc"));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.printStackTrace(e);
                }
                // A parse failure resets status to 0, but an errorCode or data already set before
                // the failure stays on the result.
                result.setStatus(0);
            }

        }
    }
}
