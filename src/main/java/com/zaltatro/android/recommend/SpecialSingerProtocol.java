package com.zaltatro.android.recommend;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.CommonGsonEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

/**
 * Asks which singers a playlist holds, so that the dislike dialog can offer them, with one
 * blocking GET (run it off the main thread). The answer is
 * {"data":{"singer_list":[{"id":..,"n":".."}]}}.
 */
public class SpecialSingerProtocol {
    static final ConfigKey KEY_SPECIAL_SINGER_URL = new ConfigKey("recommend.special_singer_url");
    static final String DEFAULT_URL = "https://api.musicapp.example/v1/special/singers";

    /** The page that asks (sent as the request's source). */
    private final int source;

    public SpecialSingerProtocol(int source) {
        this.source = source;
    }

    /** The singers of the playlist with that global collection id, or null when the request fails. */
    public CommonGsonEntity<SpecialSingerEntity> request(String globalCollectionId) {
        final String[] answer = new String[1];
        try {
            SingerRequest request = new SingerRequest();
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("global_collection_id", URLEncoder.encode(globalCollectionId == null ? "" : globalCollectionId, "UTF-8"));
            params.put("source", source);
            request.setGetParams(params);
            NetworkManager.getInstance().request(request, new ResponseHandler<Object>() {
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
            if (TextUtils.isEmpty(answer[0])) {
                return null;
            }
            return new Gson().fromJson(answer[0], new TypeToken<CommonGsonEntity<SpecialSingerEntity>>() {
            }.getType());
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The singers of a playlist. */
    public static class SpecialSingerEntity {
        public List<SingerItem> singer_list;
    }

    /** A singer: its id and its name. */
    public static class SingerItem {
        public int id;
        public String n;
    }

    static class SingerRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return KEY_SPECIAL_SINGER_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_SPECIAL_SINGER_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }
    }
}
