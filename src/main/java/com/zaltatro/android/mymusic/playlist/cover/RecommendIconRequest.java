package com.zaltatro.android.mymusic.playlist.cover;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one request of the recommended-cover service at the address the config holds under the
 * key, the parameters as a form body, and reads the answer as JSON (null when none came).
 */
final class RecommendIconRequest {

    private RecommendIconRequest() {
    }

    static JSONObject post(final ConfigKey key, String... params) throws Exception {
        final List<BasicNameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return key;
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new UrlEncodedFormEntity(pairs, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final byte[][] content = new byte[1][];
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
                content[0] = bytes;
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
        return content[0] == null ? null : new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }
}
