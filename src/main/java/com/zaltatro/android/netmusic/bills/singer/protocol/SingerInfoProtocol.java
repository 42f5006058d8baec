package com.zaltatro.android.netmusic.bills.singer.protocol;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.singer.entity.SingerItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Asks the singer info service for the singers of a song. Blocks: call it off the main thread. */
public class SingerInfoProtocol {
    private static final ConfigKey SINGER_INFO_URL = new ConfigKey("song_singer_info_url");

    /** The song the singers are asked for. */
    public static class Request {
        public final long songId;
        public final String songHash;
        public final String singerName;

        public Request(long songId, String songHash, String singerName) {
            this.songId = songId;
            this.songHash = songHash;
            this.singerName = singerName;
        }
    }

    /** The song's singers in the service's order; null when the request failed or was not understood. */
    public static List<SingerItem> request(String songHash, String singerName, long songId) {
        Parser parser = new Parser();
        try {
            NetworkManager.getInstance().request(new NetRequest(songHash, singerName, songId), parser);
        } catch (Exception e) {
            return null;
        }
        return parser.singers;
    }

    private static class NetRequest extends AbstractNetRequest {
        private final String hash;
        private final String singerName;
        private final long songId;

        NetRequest(String hash, String singerName, long songId) {
            this.hash = hash;
            this.singerName = singerName;
            this.songId = songId;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return SINGER_INFO_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "SingerInfoProtocol";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            String name = "";
            if (!TextUtils.isEmpty(singerName)) {
                try {
                    name = URLEncoder.encode(singerName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    name = "";
                }
            }
            return "hash=" + (hash == null ? "" : hash) + "&singername=" + name + "&mixsongid=" + songId;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /** Reads {"status":1,"data":[{"singerid":..,"singername":".."}, ...]}. */
    private static class Parser implements ResponseHandler {
        List<SingerItem> singers;

        @Override
        public void setContext(byte[] content) {
            if (content == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(new String(content, "UTF-8"));
                if (json.optInt("status") != 1) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                List<SingerItem> list = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null && item.optInt("singerid") > 0) {
                        list.add(new SingerItem(item.optInt("singerid"), item.optString("singername")));
                    }
                }
                singers = list;
            } catch (UnsupportedEncodingException | org.json.JSONException e) {
                singers = null;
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
