package com.zaltatro.android.netmusic.mv.protocol;

import com.zaltatro.android.netmusic.mv.entity.MvInfoEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** Asks the MV service for the MV of a song (by its mix id). Blocks: call it off the main thread. */
public class MvInfoProtocol {
    private static final ConfigKey MV_INFO_URL = new ConfigKey("player_mv_info_url");

    /** The song's MV, or null when the request failed or its answer could not be read. */
    public MvInfoEntity request(long mixSongId) {
        Parser parser = new Parser();
        try {
            NetworkManager.getInstance().request(new Request(mixSongId), parser);
        } catch (Exception e) {
            return null;
        }
        return parser.entity;
    }

    private static class Request extends AbstractNetRequest {
        private final long mixSongId;

        Request(long mixSongId) {
            this.mixSongId = mixSongId;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return MV_INFO_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "MvInfoProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            return "mixsongid=" + mixSongId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /** Reads {"status":1,"data":{"mvhash":"..."}}. */
    private static class Parser implements ResponseHandler {
        MvInfoEntity entity;

        @Override
        public void setContext(byte[] content) {
            if (content == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(content, "UTF-8"));
                MvInfoEntity result = new MvInfoEntity();
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.mvHash = data.optString("mvhash", null);
                }
                entity = result;
            } catch (UnsupportedEncodingException | org.json.JSONException e) {
                entity = null;
            }
        }

        @Override
        public void onHeaderException(int code, String message, int type, Header[] headers) {
        }

        @Override
        public void onContentException(int code, String message, int type, byte[] content) {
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
