/*
 * Base for the recent-week requests: execute builds a network request in one of two modes, runs it
 * through NetworkManager and lets the subclass fill the caller's result object in onResponse.
 * Subclasses supply the fields through appendFields, the two URLs and the reply parsing; the base
 * adds the common client fields and either a key in the JSON body or a signature on the query
 * string. The shared timestamp is refreshed each time a request is built and read back through
 * getTimestamp, so appendFields must run after that refresh, which both inner request classes
 * ensure.
 */
package com.zaltatro.android.recentweek.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.recentweek.model.BaseResult2;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.crypto.Md5Util;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 请求封装类
 *
 */
public abstract class RecentWeekRequest<T extends BaseResult2> {

    // json：请求参数以校验的形式提交
    // params:请求参数wie带签名的形式提交
    private boolean paramMode = false;

    /**
     * Read by subclasses to choose list_type 1 (private) or 0.
     */
    private boolean privateList = false;

    /**
     * Seconds since the epoch as an int, shared by the common fields and the subclasses' encrypted
     * fields; it is 0 until a request is built.
     */
    private int timestamp;

    public int getTimestamp() {
        return timestamp;
    }

    public boolean isParamMode() {
        return paramMode;
    }

    public void setParamMode(boolean paramMode) {
        this.paramMode = paramMode;
    }

    public boolean isPrivateList() {
        return privateList;
    }

    public void setPrivateList(boolean privateList) {
        this.privateList = privateList;
    }

    private class JsonBodyRequest extends BaseRequest {
        public JsonBodyRequest() {
            super();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Building the common body first refreshes the timestamp, so the appendFields call
                // after it reads the same clienttime; a null body gives a null entity.
                JSONObject jsonRequest = buildJsonBody();
                if (jsonRequest != null) {
                    appendFields(jsonRequest);
                    StringEntity entity = new StringEntity(
                            jsonRequest.toString(), "UTF-8");
                    return entity;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            return getJsonUrl();
        }

        @Override
        public String getRequestModuleName() {
            return "RecentWeek";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    private class ParamsRequest extends BaseRequest {

        public ParamsRequest() {
            // The timestamp is set once here, so the body, the query string and the signature all
            // use the same clienttime.
            timestamp = (int) (System.currentTimeMillis() / 1000);
        }

        @Override
        public String getUrl() {
            return getParamUrl();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject json = new JSONObject();
                appendFields(json);
                StringEntity entity = new StringEntity(json.toString(), "UTF-8");
                return entity;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "RecentWeek";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            JSONObject json = new JSONObject();
            // appendFields runs again here, apart from the body, because the signature covers
            // these fields as JSON text.
            appendFields(json);

            StringBuilder builder = new StringBuilder();
            // This is a TreeMap, so the query keys come out sorted: appid, clienttime, clientver,
            // dfid, mid, plat, uuid.
            Map<String, Object> paramsMap = buildCommonParams();
            String key = ConfigManager.getInstance().getConfigValue(
                    ConfigKeys.signKey);
            builder.append("?");
            for (String k : paramsMap.keySet()) {
                builder.append(k);
                builder.append("=");
                builder.append(paramsMap.get(k));
                builder.append("&");
            }

            // The signed text is the sign key, then the query with every '&' and '?' removed, then
            // the fields' JSON, then the key again. For example, '?appid=1&clienttime=5&'
            // contributes 'appid=1clienttime=5'.
            String before = key
                    + new String(builder.toString()).replace("&", "").replace(
                    "?", "") + json.toString() + key;
            Md5Util md5Encryptor = new Md5Util();
            String md5 = md5Encryptor.encode(before, "UTF-8")
                    .toLowerCase(Locale.US);

            // The signature is appended after the trailing '&', so it is the last parameter.
            builder.append("signature");
            builder.append("=");
            builder.append(md5);
            DebugLog.logDebug("devlog", " url = " + builder.toString());
            return builder.toString();
        }
    }

    private class ResponseCallback extends BaseHttpCallback<Object> {

        @Override
        public void getResponseData(Object data) {
            T obj = (T) data;
            deliver(obj);
        }

        public void deliver(T baseEntity) {
            onResponse(baseEntity, indicatorView);
        }
    }

    public abstract void onResponse(T baseEntity, String respJson);

    public abstract String getJsonUrl();

    public abstract String getParamUrl();

    /**
     * Called once per build in JSON-body mode; in parameter mode it is called once for the body
     * and once for the query string.
     */
    public abstract void appendFields(JSONObject json);

    public T execute(T t) {
        BaseRequest request = null;
        // paramMode defaults to false, so requests use the JSON body with the key unless a caller
        // switches modes first.
        if (!isParamMode()) {
            request = new JsonBodyRequest();
        } else {
            request = new ParamsRequest();
        }
        ResponseHandler handler = new ResponseCallback();
        try {
            if (DebugLog.enabled) {
                DebugLog.log("RecentWeek", "begin request");
            }
            NetworkManager networkManager = NetworkManager.getInstance();
            networkManager.execute(request, handler);
            if (DebugLog.enabled) {
                DebugLog.log("RecentWeek",
                        "request delay: " + networkManager.getDelay());
            }
            // The caller's own object is passed into the callback, so onResponse fills t in place
            // and the same object is returned.
            handler.getResponseData(t);
        } catch (Exception e) {
            // Any exception is only logged, and t is still returned with whatever fields were set,
            // so callers must check its status.
            DebugLog.logException(e);
        }
        return t;
    }

    /**
     * Common query fields for parameter mode; clienttime uses the timestamp already set by the
     * ParamsRequest constructor.
     */
    public Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new TreeMap<String, Object>();
        long appId = DisplayUtils.getAppId();
        int clientVersion = UserAccountUtils
                .getClientVersion(KGApplication.getContext());
        String mid = DisplayUtils.getMid(KGApplication.getContext());

        params.put("appid", appId);
        params.put("clientver", clientVersion);
        params.put("mid", mid);
        params.put("clienttime", getTimestamp());
        params.put("uuid", PreferenceManager2.getInstance().getUuid());
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        return params;
    }

    public JSONObject buildJsonBody() {
        long appId = DisplayUtils.getAppId();
        String key = ConfigManager.getInstance()
                .getConfigValue(ConfigKeys.signKey);
        int clientVersion = UserAccountUtils
                .getClientVersion(KGApplication.getContext());
        String mid = DisplayUtils.getMid(KGApplication.getContext());
        // Keeps whole seconds: for example, 1700000000123 ms becomes 1700000000.
        timestamp = (int) (System.currentTimeMillis() / 1000);
        try {
            JSONObject obj = new JSONObject();
            obj.put("appid", appId);
            obj.put("clientver", clientVersion);
            obj.put("mid", mid);
            obj.put("clienttime", timestamp);
            // The key is derived from the app id, sign key, client version and the timestamp as a
            // string, so it changes with each build.
            String keyStr = UserAccountUtils.generateKey(appId, key,
                    clientVersion, "" + timestamp);
            obj.put("key", keyStr);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
