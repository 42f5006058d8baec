/*
 * Sends a batch of remark changes to the server and turns the reply into a SetRemarksResult.
 * sendRequest stores the items in a field, then runs a POST through NetworkManager. The request
 * builds its body from the login user's id, an encrypted clienttime and token pair, and the items
 * as a JSON array. The handler keeps the response text, which is parsed into the result after
 * execute returns. Because the items live in a field that is read while the body is built, one
 * instance must not run two requests at once.
 */
package com.zaltatro.android.friend.remark;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置备注协议
 */
public class SetRemarksProtocol {

    private String logTag = "FriendSetRemarksProtocol";
    /**
     * Set by sendRequest and read by SetRemarksRequest.getPostRequestEntity, so it must be
     * assigned before execute runs.
     */
    private ArrayList<RemarkItem> remarkItems;

    public SetRemarksResult sendRequest(ArrayList<RemarkItem> items) {
        this.remarkItems = items;
        SetRemarksResult result = new SetRemarksResult();
        SetRemarksRequest req = new SetRemarksRequest();
        SetRemarksResponseHandler handler = new SetRemarksResponseHandler();
        // The listener keeps only the last value set or updated and returns it for any name;
        // onEvent ignores results.
        NetConfig.Listener listener = new NetConfig.Listener() {
            String value = null;
            @Override
            public void onValueSet(String v) { value = v; }
            @Override
            public void onValueUpdate(String v) { value = v; }
            @Override
            public String getValue(String name) { return value; }
            @Override
            public void onEvent(String url, boolean isSuccess) {}
        };
        try {
            NetworkManager nm = NetworkManager.getInstance();
            nm.setListener(listener);
            nm.execute(req, handler);
            // Parsing happens here after execute returns, reading the body saved by setContext; if
            // anything throws, the result keeps its defaults of status 0, errorCode 0 and null
            // data.
            handler.parseResponse(result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }

    private JSONArray buildRemarksJson(ArrayList<RemarkItem> items) {
        JSONArray arr = new JSONArray();
        // The array keeps the order of the list.
        for (RemarkItem item : items) {
            arr.put(item.toJson());
        }
        return arr;
    }

    class SetRemarksRequest extends BaseUpdateRequest {

        public ConfigKey getConfigKey() {
            return ConfigKeys.SET_REMARKS_URL;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfigValue(getConfigKey());
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                // params and clientTime come from BaseUpdateRequest, since neither this class nor
                // the outer one declares them.
                params.put("userid", userInfo.userId);

                // clienttime and token are encoded together and encrypted with the configured RSA
                // public key, and the ciphertext is sent as "p".
                Map<String, Object> gsP = new HashMap<String, Object>();
                gsP.put("clienttime", clientTime);
                gsP.put("token", userInfo.token);

                String gsParams = UserAccountUtils.encodeParams(gsP);

                String encryptGsp = ParamEncryptor.encrypt(gsParams, ConfigManager.getInstance().getConfigValue(ConfigKeys.RSA_PUBLIC_KEY));
                params.put("p", encryptGsp);
                // The data array is spliced in by hand: the last character of the encoded params
                // is cut off and ,"data":[...]} is appended, e.g. {"userid":1,"p":"x"} becomes
                // {"userid":1,"p":"x","data":[{"userid":2,"remark":"a"}]}. This relies on the
                // encoded params ending with the object's closing brace.
                String dataJson = "\"data\":" + buildRemarksJson(remarkItems);

                String finalParams = UserAccountUtils.encodeParams(params);
                if (!TextUtils.isEmpty(dataJson)) {
                    finalParams = finalParams.substring(0, finalParams.length() - 1) + "," + dataJson + "}";
                }
                StringEntity scopeEntity = new StringEntity(finalParams, "utf-8");

                if (DebugLog.enabled) {
                    DebugLog.print("FriendSetRemarksProtocol", finalParams);
                }
                return scopeEntity;
            } catch (Exception e) {
                // Any exception while building the body is logged, and a null entity is returned
                // instead.
                DebugLog.logException(e);
            }
            return null;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * Plain holder filled by parseResponse; status and errorCode stay 0 and data stays null when
     * no parsable reply arrived.
     */
    public class SetRemarksResult {
        public int status;
        public int errorCode;
        public String data;
    }

    class SetRemarksResponseHandler implements ResponseHandler {

        /**
         * Raw reply text kept by setContext until parseResponse reads it; stays null for an empty
         * body or one that could not be decoded.
         */
        private String responseBody;

        @Override
        public void setContext(byte[] input) {
            if (input != null && input.length > 0) {
                try {
                    responseBody = new String(input, "UTF-8");
                    if (DebugLog.enabled) {
                        DebugLog.print(logTag, responseBody);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object result) {
            parseResponse((SetRemarksResult) result);
        }

        public void parseResponse(SetRemarksResult resultData) {
            // Parsing stops at the first missing required key: getInt throws, the catch swallows
            // it, and fields already set keep their values, e.g. a reply with "status" but no
            // "error_code" sets status and leaves errorCode at 0.
            if (this.responseBody != null && !TextUtils.isEmpty(this.responseBody)) {
                try {
                    JSONObject json = new JSONObject(this.responseBody);
                    resultData.status = json.getInt("status");
                    resultData.errorCode = json.getInt("error_code");

                    // optString gives an empty string when "data" is absent, so data stays null
                    // unless the reply carries a non-empty value.
                    String data = json.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        resultData.data = json.getString("data");
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onHeaderException(int code, String message, int type, Header[] headers) {
        }

        @Override
        public void onContentException(int code, String message, int type, byte[] content) {
        }
    }
}
