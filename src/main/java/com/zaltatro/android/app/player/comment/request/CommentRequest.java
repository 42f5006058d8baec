package com.zaltatro.android.app.player.comment.request;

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
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** Asks the comment service whether a song (by hash) takes comments. */
public class CommentRequest {

    /** The service's answer: {@code status} 1 when it answered, and then whether the song takes comments. */
    public static class Result {
        public int status;
        public boolean supported;
    }

    /** The answer for the song, or null when the request or its reading failed. Blocks: call it off the main thread. */
    public Result queryCommentStatus(String hash) {
        StatusParser parser = new StatusParser();
        try {
            NetworkManager.getInstance().request(new StatusRequest(hash), parser);
        } catch (Exception e) {
            return null;
        }
        return parser.parse();
    }

    private static class StatusRequest extends AbstractNetRequest {
        private final String hash;

        StatusRequest(String hash) {
            this.hash = hash;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.COMMENT_SERVICE_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "CommentStatusProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            return "r=commentsv2/getCommentStatus&ver=6&hash=" + (hash == null ? "" : hash)
                    + "&appid=" + ConfigManager.getInstance().getConfigName(ConfigKeys.APP_ID);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    private static class StatusParser implements ResponseHandler {
        private String responseText;

        /** status and "support" (1 or true) of the reply; null for no or unreadable reply. */
        Result parse() {
            if (responseText == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(responseText);
                Result result = new Result();
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                JSONObject source = data != null ? data : json;
                Object support = source.opt("support");
                result.supported = Boolean.TRUE.equals(support)
                        || (support instanceof Number && ((Number) support).intValue() == 1);
                return result;
            } catch (JSONException e) {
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
        public void setContext(byte[] content) {
            if (content == null) {
                return;
            }
            try {
                responseText = new String(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                responseText = null;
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
