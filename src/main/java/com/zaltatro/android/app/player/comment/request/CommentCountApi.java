package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Asks the comment service for the comment counts of a batch of songs, named by their hashes
 * joined with commas. The lists cache every count that comes back, so one request serves the
 * neighbouring rows too.
 */
public class CommentCountApi {

    /**
     * The counts, one entity (hash and count) per song that the service knows; null when the
     * request fails or the service answers with an error.
     */
    public ArrayList<CommentEntity> request(String hashes) {
        if (TextUtils.isEmpty(hashes)) {
            return null;
        }
        CountParser parser = new CountParser();
        try {
            NetworkManager.getInstance().request(new CountRequest(hashes), parser);
        } catch (Exception e) {
            return null;
        }
        return parser.parse();
    }

    /** The same counts, looked up by song hash; a failed request gives no counts. */
    public com.zaltatro.android.app.common.comment.entity.CommentCountSet requestCounts(String hashes) {
        return new com.zaltatro.android.app.common.comment.entity.CommentCountSet(request(hashes));
    }

    private static class CountRequest extends AbstractNetRequest {
        private final String hashes;

        CountRequest(String hashes) {
            this.hashes = hashes;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.COMMENT_SERVICE_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "CommentCountProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            StringBuilder sb = new StringBuilder();
            sb.append("r=commentsv2/getCommentsCount");
            sb.append("&hashes=").append(android.net.Uri.encode(hashes));
            sb.append("&appid=").append(ConfigManager.getInstance().getConfigName(ConfigKeys.APP_ID));
            return sb.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /** Keeps the body as UTF-8 text; read as {status: 1, data: [{hash, count}, ...]}. */
    private static class CountParser implements ResponseHandler {
        private String responseText;

        ArrayList<CommentEntity> parse() {
            if (responseText == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(responseText);
                if (json.optInt("status") != 1) {
                    return null;
                }
                JSONArray data = json.optJSONArray("data");
                ArrayList<CommentEntity> list = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("hash"))) {
                        continue;
                    }
                    CommentEntity entity = new CommentEntity();
                    entity.hash = item.optString("hash");
                    entity.count = item.optLong("count");
                    list.add(entity);
                }
                return list;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onHeaderException(int code, String message, int type, Header[] headers) {
        }

        @Override
        public void onContentException(int code, String message, int type, byte[] content) {
        }

        @Override
        public void setContext(byte[] data) {
            if (data == null) return;
            try {
                responseText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        @Override
        public void getResponseData(Object data) {
        }
    }
}
