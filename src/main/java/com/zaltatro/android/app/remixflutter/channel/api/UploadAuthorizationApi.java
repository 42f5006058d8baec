/*
 * Fetches an upload authorization string with a GET whose URL comes from the UPLOAD_AUTHORIZATION
 * config key, or from a built-in default. requestUploadAuthorization fills a parameter table with
 * the file's bucket, name and method plus user and device identity. It then runs the request
 * through NetworkManager with an AuthorizationResponseHandler and parses the handler's response
 * text into a new AuthorizationResult. Parsing happens right after execute returns, so the result
 * reflects whatever response text the handler holds at that moment.
 */
package com.zaltatro.android.app.remixflutter.channel.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.apm.net.ApmCallback;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAuthorizationApi {
    /**
     * Plain holder. When the response is empty or not JSON, it keeps status 0, errorCode 0 and
     * authorization null.
     */
    public static class AuthorizationResult {
        public int status;
        public int errorCode;
        public String authorization;
    }

    /**
     * A GET request with no POST entity; its parameters are supplied from outside through
     * setParams.
     */
    private static class AuthorizationRequest extends AbstractNetRequest {
        private int mode;

        public AuthorizationRequest(int mode) {
            this.mode = mode;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.UPLOAD_AUTHORIZATION;
        }

        @Override
        public String getUrl() {
            // the first commit gives no address: the upload host's authorization route
            return NetworkUtils.getUrlOrDefault(getConfigKey(), "http://upload.example/v2/get_authorization");
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "UploadAuthorization";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /**
     * Non-static inner class, so it needs an enclosing UploadAuthorizationApi instance, which
     * requestUploadAuthorization supplies.
     */
    public class AuthorizationResponseHandler extends ApmCallback {
        @Override
        public void getResponseData(Object msg) {
            // The message is cast to AuthorizationResult; any other type throws ClassCastException
            // here.
            parseResponse((AuthorizationResult) msg);
        }

        public void parseResponse(AuthorizationResult result) {
            // A null or empty response leaves the result untouched.
            if (TextUtils.isEmpty(this.responseString))
                return;
            try {
                JSONObject json = new JSONObject(this.responseString);
                // optInt yields 0 when a key is missing or not numeric, so a reply without status
                // reads as status 0.
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                result.status = status;
                result.errorCode = errorCode;
                JSONObject data = json.optJSONObject("data");
                // authorization stays null when data is absent. It becomes an empty string when
                // data exists but has no authorization key.
                if (data != null) {
                    result.authorization = data.optString("authorization");
                }
            } catch (JSONException e) {
                DebugLog.error(e);
            }
        }

        @Override
        public void onRecord(ApmRecord apmRecord) {

        }
    }

    public AuthorizationResult requestUploadAuthorization(String bucket, String name, String method, int mode) {
        AuthorizationResult result = new AuthorizationResult();
        AuthorizationRequest request = new AuthorizationRequest(mode);
        AuthorizationResponseHandler handler = new AuthorizationResponseHandler();

        // Hashtable rejects null values, so a null bucket, name, method or looked-up string such
        // as token or dfid throws NullPointerException before the request is made.
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("bucket", bucket);
        params.put("filename", name);
        params.put("method", method);
        String userId = String.valueOf(UserPrefs.getValidUserId());
        params.put("userid", userId);
        String version = DisplayUtils.getVersionName(KGCommonApplication.getContext());
        params.put("version", version);
        String token = UserPrefs.getLoginAccountName();
        params.put("token", token);
        String appId = String.valueOf(DisplayUtil.getAppId());
        params.put("appid", appId);
        // Whole seconds by integer division: 1234567890 ms gives 1234567.
        long time = System.currentTimeMillis() / 1000;

        Context context = KGCommonApplication.getContext();

        String dfid = PreferenceManager2.getInstance().getDfid();
        params.put("dfid", dfid);

        String mid = DisplayUtils.getMid(context);
        params.put("mid", mid);

        String uuid = PreferenceManager2.getInstance().getUuid();
        params.put("uuid", uuid);

        String clientver = String.valueOf(UserAccountUtils.getClientVer(context));
        params.put("clientver", clientver);

        String clienttime = String.valueOf(time);
        params.put("clienttime", clienttime);

        request.setParams(params);
        try {
            // Failures from execute are only logged. Parsing still runs next, and with no response
            // text it returns the default result.
            NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
        } catch (Exception e) {
            DebugLog.error(e);
        }
        handler.parseResponse(result);
        return result;
    }
}
