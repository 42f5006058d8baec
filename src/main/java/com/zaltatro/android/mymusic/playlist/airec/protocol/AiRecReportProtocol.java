package com.zaltatro.android.mymusic.playlist.airec.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Tells the recommendation service which recommended items the user was shown, so that it
 * recommends others next time: the items' ids (hashes or numeric ids), where they were shown
 * (type: 2 the recommendation lists, 3 short videos, 4 the daily playlist, 8 a scene's songs),
 * the page and an extra note. Sent on the calling thread; a failure is only logged.
 */
public class AiRecReportProtocol {

    public static final ConfigKey URL = new ConfigKey("listen.airec.exposure_report_url");

    public void report(List<?> ids, int type, int page, String extra) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("userid", UserPrefs.getValidUserId());
            body.put("type", type);
            body.put("page", page);
            body.put("extra", extra == null ? "" : extra);
            JSONArray array = new JSONArray();
            for (Object id : ids) {
                array.put(String.valueOf(id));
            }
            body.put("ids", array);
            send(body.toString());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private static void send(final String body) throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    StringEntity entity = new StringEntity(body, "UTF-8");
                    entity.setContentType("application/json");
                    return entity;
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
            }

            @Override
            public void getResponseData(Object data) {
            }

            @Override
            public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            }

            @Override
            public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
            }
        });
    }
}
