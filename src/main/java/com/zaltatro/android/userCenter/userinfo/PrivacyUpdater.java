/*
 * Sends changes to the logged-in user's privacy flags over three transports that share one request
 * builder and one response parser. updateInfoPrivacy blocks on NetworkManager. updateFollowPrivacy
 * posts a params map through MusicZoneHttp and parses the body text itself. buildPrivacyCall only
 * builds a call and leaves running it to the caller. PrivacyUpdateRequest sends only non-null
 * flags, always adding userid and an encrypted "p" field. PrivacyUpdateResponseHandler records
 * status and errorCode and posts a LoginRequiredEvent for one error code.
 */
package com.zaltatro.android.userCenter.userinfo;

import c.Call;
import c.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes.ResponseType;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PrivacyUpdater {
    /**
     * Blocks until the request finishes. infoVisible is then set to the requested i whatever the
     * outcome, so only isSuccess tells whether the change was accepted.
     */
    public static PrivacySettings updateInfoPrivacy(int i) {
        PrivacySettings privacySettings = new PrivacySettings();
        PrivacyUpdateRequest privacyUpdateRequest = new PrivacyUpdateRequest(i);
        ResponseHandler privacyUpdateResponseHandler = new PrivacyUpdateResponseHandler();
        try {
            NetworkManager.getInstance().execute(privacyUpdateRequest, privacyUpdateResponseHandler);
            // Reads what setContext stored during execute. Without a body, status stays 0 and
            // isSuccess is false.
            privacyUpdateResponseHandler.getResponseData(privacySettings);
        } catch (Exception e2) {
            DebugLog.logError(e2);
        }
        privacySettings.infoVisible = i;
        return privacySettings;
    }

    /**
     * Sends info_visible i and follow_visible i2 through MusicZoneHttp using buildParams instead
     * of the JSON entity. followVisible is then set to i2 whatever the outcome.
     */
    public static PrivacySettings updateFollowPrivacy(int i, int i2) {
        PrivacySettings privacySettings = new PrivacySettings();
        PrivacyUpdateRequest privacyUpdateRequest = new PrivacyUpdateRequest(i);
        privacyUpdateRequest.setFollowVisible(Integer.valueOf(i2));
        PrivacyUpdateResponseHandler privacyUpdateResponseHandler = new PrivacyUpdateResponseHandler();
        try {
            // The base URL is looked up from the request's config key and passed as a one-element
            // array, with the module name as the third argument.
            ResponseBody body = MusicZoneHttp.post(new String[]{ConfigManager.getInstance().getBaseUrl(privacyUpdateRequest.getConfigKey())}, privacyUpdateRequest.buildParams(), privacyUpdateRequest.getRequestModuleName()).a().body();
            // A null body becomes "", which parseResponse fails to parse as JSON. The error is
            // logged and the defaults stay, with status 0.
            privacyUpdateResponseHandler.setResponseBody(body != null ? body.string() : "");
            privacyUpdateResponseHandler.parseResponse(privacySettings);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        privacySettings.followVisible = i2;
        return privacySettings;
    }

    /**
     * Builds a call that would send info_visible i and student_visible i2 as a JSON body. Nothing
     * goes out until the caller runs the returned call.
     */
    public static Call<ResponseBody> buildPrivacyCall(int i, int i2) {
        PrivacyUpdateRequest privacyUpdateRequest = new PrivacyUpdateRequest(i);
        privacyUpdateRequest.setStudentVisible(Integer.valueOf(i2));
        // Builds the request body as a side effect
        privacyUpdateRequest.getPostRequestEntity();
        // Because the body is parsed from requestBody, the call carries exactly the JSON text that
        // getPostRequestEntity produced, including "p".
        return new Retrofit.Builder().b(privacyUpdateRequest.getRequestModuleName()).a(NetworkUtils.getConfigValues(privacyUpdateRequest.getConfigKey())).addConverterFactory(GsonConverterFactory.create()).a().build().create(PrivacyApi.class).updatePrivacy(new JsonParser().parse(privacyUpdateRequest.requestBody).getAsJsonObject());
    }

    /**
     * Each flag is optional, and null means it is left out. getPostRequestEntity and buildParams
     * derive the same keys from these fields: the first as a JSON entity, the second by filling
     * the inherited params map.
     */
    static class PrivacyUpdateRequest extends BaseUserInfoRequest {
        private Integer commentVisible;
        private Integer followVisible;
        private Integer infoVisible;
        private Integer studentVisible;
        /**
         * JSON text from the last successful getPostRequestEntity call; it is null before one.
         */
        private String requestBody;

        public PrivacyUpdateRequest() {
        }

        /**
         * Sets only infoVisible. Each caller shown uses this constructor, so info_visible is part
         * of every update sent from this class.
         */
        public PrivacyUpdateRequest(int i) {
            this.infoVisible = Integer.valueOf(i);
        }

        public void setStudentVisible(Integer num) {
            this.studentVisible = num;
        }

        public void setFollowVisible(Integer num) {
            this.followVisible = num;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.SET_PRIVACY_KEY;
        }

        @Override
        public String getRequestModuleName() {
            return "SetUserInfoPrivacyProtocol";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("userid", loginUserInfo.userId);
                // Unset flags are left out of the JSON entirely rather than sent as null.
                if (this.infoVisible != null) {
                    jSONObject.put("info_visible", this.infoVisible);
                }
                if (this.commentVisible != null) {
                    jSONObject.put("comment_visible", this.commentVisible);
                }
                if (this.studentVisible != null) {
                    jSONObject.put("student_visible", this.studentVisible);
                }
                if (this.followVisible != null) {
                    jSONObject.put("follow_visible", this.followVisible);
                }
                // Params entries are copied after the flags and replace any flag with the same
                // key.
                Map<String, Object> params = this.params;
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("clienttime", this.clientTime);
                jSONObject2.put("token", loginUserInfo.token);
                // The signed part carries token and info_visible but no other flag. When
                // infoVisible is null, put with a null value removes the key, so p then holds only
                // clienttime and token.
                jSONObject2.put("info_visible", this.infoVisible);
                jSONObject.put("p", ParamEncryptor.encrypt(jSONObject2.toString(), ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY)));
                // Kept in a field before the entity is built, so buildPrivacyCall can reuse the
                // same text.
                this.requestBody = jSONObject.toString();
                return new StringEntity(this.requestBody);
            } catch (Exception e2) {
                // Returns null on any failure. If the failure comes before the assignment above,
                // requestBody keeps its earlier value.
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e2);
                    return null;
                }
                return null;
            }
        }

        /**
         * Fills and returns the inherited params map itself, not a copy, with the same keys as the
         * JSON body. Repeated calls overwrite entries rather than add new ones. Exceptions outside
         * the inner try, such as from getLoginUserInfo or encryption, reach the caller; in
         * updateFollowPrivacy they land in its catch.
         */
        public Map<String, Object> buildParams() {
            UserInfo2 loginUserInfo = UserPrefs.getLoginUserInfo();
            this.params.put("userid", loginUserInfo.userId);
            if (this.infoVisible != null) {
                this.params.put("info_visible", this.infoVisible);
            }
            if (this.commentVisible != null) {
                this.params.put("comment_visible", this.commentVisible);
            }
            if (this.studentVisible != null) {
                this.params.put("student_visible", this.studentVisible);
            }
            if (this.followVisible != null) {
                this.params.put("follow_visible", this.followVisible);
            }
            // Signed part of the request, encrypted with the configured key
            JSONObject jSONObject = new JSONObject();
            // JSON errors here are ignored, and encryption goes ahead with whatever keys were put.
            try {
                jSONObject.put("clienttime", this.clientTime);
                jSONObject.put("token", loginUserInfo.token);
                jSONObject.put("info_visible", this.infoVisible);
            } catch (Exception unused) {
            }
            String encrypted = ParamEncryptor.encrypt(jSONObject.toString(), ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY));
            this.params.put("p", encrypted);
            return this.params;
        }
    }

    /**
     * Serves two paths that both end in parseResponse. The NetworkManager path fills responseBody
     * through setContext; the MusicZoneHttp path calls setResponseBody directly.
     */
    static class PrivacyUpdateResponseHandler implements ResponseHandler {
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
            // Null or empty bytes and decoding errors leave responseBody unchanged.
            if (bArr != null && bArr.length > 0) {
                try {
                    this.responseBody = new String(bArr, "UTF-8");
                } catch (Exception unused) {
                }
            }
        }

        public void setResponseBody(String str) {
            this.responseBody = str;
        }

        @Override
        public void onHeaderException(int i, String str, int i2, Header[] headerArr) {
        }

        @Override
        public void onContentException(int i, String str, int i2, byte[] bArr) {
        }

        /**
         * Reads only status and errorCode; setting the flags on the result is left to the caller.
         * With status 1, error_code defaults to 0, so {"status":1} counts as success. With status
         * 0, error_code is read with getInt, so a reply without it throws and is only logged. When
         * it equals 20018, a LoginRequiredEvent tagged self_user_center is posted to the default
         * EventBus.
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
                } else if (privacySettings.status == 0 && jSONObject.getInt("error_code") == 20018) {
                    EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
                }
            } catch (Exception e2) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e2);
                }
            }
        }
    }

    interface PrivacyApi {
        /**
         * The JSON element is sent as the request body and converted by the Gson converter factory
         * registered on the builder.
         */
        @POST
        Call<ResponseBody> updatePrivacy(@Body JsonElement jsonElement);
    }
}
