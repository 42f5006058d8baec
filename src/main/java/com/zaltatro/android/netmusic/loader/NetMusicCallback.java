package com.zaltatro.android.netmusic.loader;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The question a page's {@link NetMusicLoader} asks the server: whether a song (by hash and mix
 * id) has an accompaniment to sing along with. Blocking; the loader calls it off the main thread.
 */
public class NetMusicCallback {
    static final ConfigKey KEY_ACCOMPANY_CHECK_URL = new ConfigKey("netmusic.accompany_check_url");
    static final String DEFAULT_URL = "https://acsing.musicapp.example/v1/accompany/check";

    /** True when the server says the song has an accompaniment; false on any failure. */
    public boolean query(final String hash, final long mixId) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new CheckRequest(hash, mixId), new ResponseHandler<Object>() {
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
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return parse(answer[0]);
    }

    /** {"status":1,"data":{"has_accompany":1}} means yes. */
    static boolean parse(String text) {
        if (text == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONObject data = json.optJSONObject("data");
            return json.optInt("status") == 1 && data != null && data.optInt("has_accompany") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    static class CheckRequest extends AbstractNetRequest {
        private final String hash;
        private final long mixId;

        CheckRequest(String hash, long mixId) {
            this.hash = hash;
            this.mixId = mixId;
        }

        @Override
        public String getRequestModuleName() {
            return "AccompanyCheck";
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_ACCOMPANY_CHECK_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_ACCOMPANY_CHECK_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            Map<String, String> params = ApiParams.create()
                    .putParam("hash", hash.toLowerCase())
                    .putParamObject("mixsongid", mixId)
                    .signWithExtra((String) null)
                    .getParams();
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(entry.getValue());
            }
            return query.toString();
        }
    }
}
