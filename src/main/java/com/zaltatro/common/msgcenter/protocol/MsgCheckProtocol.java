/*
 * Posts a JSON list of message tag ranges for one user to the msgCheckUrl endpoint and returns the
 * reply's status, errcode and error. checkMessages turns each MsgTagRange into a tag, min, max and
 * total object, then wraps the JSON text in a CheckRequest. It reads that body back as text so
 * RequestSigner can sign it together with the ver and mid query parameters. Then it sends the
 * request through NetworkManager with a CheckResponseHandler and parses the handler's text into a
 * CheckResult.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.entity.MsgTagRange;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCheckProtocol {

    /**
     * Returns null without any request when userId is 0 or the list is null or empty; a negative
     * userId is still sent.
     */
    public static CheckResult checkMessages(long userId, ArrayList<MsgTagRange> checkList) {
        if (userId == 0 || null == checkList || checkList.size() == 0)
            return null;

        String json = null;

        // create json
        try {
            JSONObject root = new JSONObject();
            root.put("uid", userId);

            JSONArray list = new JSONArray();
            for (int i = 0, size = checkList.size(); i < size; i++) {
                MsgTagRange range = checkList.get(i);
                JSONObject item = new JSONObject();
                // A failure on one field is logged and the item, possibly partly filled, is still
                // appended. A range with tag "a", min 1, max 5 and total 5 becomes
                // {"tag":"a","min":1,"max":5,"total":5}.
                try {
                    item.put("tag", range.tag);
                    item.put("min", range.min);
                    item.put("max", range.max);
                    item.put("total", range.total);
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                list.put(item);
            }
            root.put("list", list);
            json = root.toString();
        } catch (JSONException e) {
            DebugLog.e(e);
        }

        CheckRequest request = new CheckRequest(json);
        CheckResponseHandler handler = new CheckResponseHandler();
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        String body = null;
        // signature
        if (null != request.getPostRequestEntity()) {
            try {
                body = EntityUtils.toString(request.getPostRequestEntity());
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
        // App id and secret come from configuration and are used only for signing.
        String appId = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppId);
        String secret = ConfigManager.getInstance().getConfig(ConfigKeys.msgAppSecret);

        final String appVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        final String imei = StringUtils.toMid(DisplayUtils
                .getImei(KGCommonApplication.getContext()));
        params.put("ver", appVersion);
        params.put("mid", imei);

        // signature
        long timestamp = System.currentTimeMillis() / 1000;
        // RequestSigner receives the seconds timestamp and the body text, and the table it returns
        // replaces params and becomes the request's parameters.
        params = RequestSigner.signParams(params, appId, secret, timestamp, body, true);
        request.setParams(params);

        // Stays null when request throws; otherwise a CheckResult is returned even if the reply
        // could not be parsed.
        CheckResult result = null;
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) handler);
            result = new CheckResult();
            handler.parseResult(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        // Logs only when a result exists and debug logging is on.
        if (null != result && DebugLog.isDebug) {
            DebugLog.log("devProtocol", "MsgCheckProtocol result:" + result.status);
        }

        return result;
    }

    /**
     * POST to the msgCheckUrl config key whose body is the JSON built in checkMessages.
     */
    private static class CheckRequest extends AbstractNetRequest {

        private String json;

        public CheckRequest(String json) {
            this.json = json;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.msgCheckUrl;
        }

        @Override
        public String getRequestModuleName() {
            return "MsgCheck";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Returns null only if the utf-8 encoding is rejected.
            StringEntity entity = null;
            try {
                entity = new StringEntity(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
            return entity;
        }
    }

    /**
     * Plain holder with no success check; callers compare status themselves.
     */
    public static class CheckResult {
        public int status;
        public int errorCode;
        public String error;
    }

    private static class CheckResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object obj) {
            CheckResult receiver = (CheckResult) obj;
            parseResult(receiver);
        }

        /**
         * optInt and optString turn missing keys into 0 and an empty string instead of failing;
         * only text that is not a JSON object is logged and leaves every field at its default.
         */
        public void parseResult(CheckResult result) {
            if (indicatorView == null) return;
            try {
                JSONObject root = new JSONObject(indicatorView);
                result.status = root.optInt("status");
                result.errorCode = root.optInt("errcode");
                result.error = root.optString("error");
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
    }
}
