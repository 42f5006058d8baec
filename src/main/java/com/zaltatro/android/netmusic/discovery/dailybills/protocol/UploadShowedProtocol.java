package com.zaltatro.android.netmusic.discovery.dailybills.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Tells the server which recommended songs of the day were shown, so it does not recommend them
 * again soon. The parameters (with "songid_list", an array of song ids) go as the JSON body; the
 * request runs when the returned Observable is subscribed to.
 */
public class UploadShowedProtocol {
    static final ConfigKey KEY_UPLOAD_SHOWED_URL = new ConfigKey("dailybills.upload_showed_url");
    static final String DEFAULT_URL = "https://everydayrec.musicapp.example/v1/everyday_song_recommend/showed";

    public Observable<UploadShowedResult> upload(final Map<String, Object> params) {
        return Observable.fromCallable(new Callable<UploadShowedResult>() {
            @Override
            public UploadShowedResult call() throws Exception {
                return send(toJson(params).toString());
            }
        });
    }

    static JSONObject toJson(Map<String, Object> params) throws JSONException {
        JSONObject json = new JSONObject();
        if (params == null) {
            return json;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value != null && value.getClass().isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.put(Array.get(value, i));
                }
                value = array;
            }
            json.put(entry.getKey(), value);
        }
        return json;
    }

    UploadShowedResult send(final String body) throws Exception {
        final String[] answer = new String[1];
        NetworkManager.getInstance().request(new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public String getRequestModuleName() {
                return "DailyBillsShowed";
            }

            @Override
            public ConfigKey getConfigKey() {
                return KEY_UPLOAD_SHOWED_URL;
            }

            @Override
            public String getUrl() {
                String url = ConfigManager.getInstance().getString(KEY_UPLOAD_SHOWED_URL);
                return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
            }

            @Override
            public String getGetRequestParams() {
                Map<String, String> signed = ApiParams.create().signWithExtra(body).getParams();
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> entry : signed.entrySet()) {
                    query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                            .append(entry.getValue());
                }
                return query.toString();
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new StringEntity(body, "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        }, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] content) {
                if (content != null && content.length > 0) {
                    answer[0] = new String(content);
                }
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
        });
        if (answer[0] == null) {
            return new UploadShowedResult(0, 0);
        }
        JSONObject json = new JSONObject(answer[0]);
        return new UploadShowedResult(json.optInt("status"), json.optInt("error_code"));
    }
}
