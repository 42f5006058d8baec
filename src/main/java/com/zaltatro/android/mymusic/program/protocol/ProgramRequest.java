package com.zaltatro.android.mymusic.program.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * One request of the followed-programs service: a GET with the user's id and token and the given
 * parameters, or a POST of a JSON body. The service answers JSON whose "status" 1 is success.
 */
class ProgramRequest extends AbstractNetRequest {

    private final ConfigKey urlKey;
    private final String body;

    private ProgramRequest(ConfigKey urlKey, Hashtable<String, Object> params, String body) {
        this.urlKey = urlKey;
        this.body = body;
        params.put("userid", UserPrefs.getValidUserId());
        String token = UserPrefs.getToken();
        if (token != null) {
            params.put("token", token);
        }
        setParams(params);
    }

    @Override
    public ConfigKey getConfigKey() {
        return urlKey;
    }

    @Override
    public String getRequestType() {
        return body == null ? "GET" : "POST";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        if (body == null) {
            return null;
        }
        try {
            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/json");
            return entity;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a GET with the parameters; null when the request or its JSON fails. */
    static JSONObject get(ConfigKey urlKey, Hashtable<String, Object> params) {
        return send(new ProgramRequest(urlKey, params, null));
    }

    /** Posts the JSON body; null when the request or its answer fails. */
    static JSONObject post(ConfigKey urlKey, JSONObject body) {
        return send(new ProgramRequest(urlKey, new Hashtable<String, Object>(), body.toString()));
    }

    private static JSONObject send(ProgramRequest request) {
        BytesHandler handler = new BytesHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            return handler.content == null ? null
                    : new JSONObject(new String(handler.content, StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static class BytesHandler implements ResponseHandler<Object> {
        byte[] content;

        @Override
        public void setContext(byte[] content) {
            this.content = content;
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }
    }
}
