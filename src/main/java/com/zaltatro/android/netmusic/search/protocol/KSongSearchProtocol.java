package com.zaltatro.android.netmusic.search.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ByteResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.entity.PageResponse;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Searches the sung works (K songs) for the search words, one page of 20 at a time, from the
 * address configured under search_ksong_url (none by default, so the search fails until one is
 * set). A failed request gives a page whose isSuccess is false.
 */
public class KSongSearchProtocol {

    public static final ConfigKey SEARCH_KSONG_URL = new ConfigKey("search_ksong_url");
    private static final int PAGE_SIZE = 20;

    /** Runs on the calling thread. source tells where the search started (the page's source stat). */
    public PageResponse request(String keyword, int page, String source) {
        KSongRequest request = new KSongRequest();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("keyword", keyword == null ? "" : keyword);
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        if (source != null) {
            params.put("source", source);
        }
        request.setParams(params);
        KSongHandler handler = new KSongHandler();
        PageResponse response = new PageResponse();
        try {
            NetworkManager.getInstance().send(request, handler);
            handler.getResponseData(response);
        } catch (Exception e) {
            DebugLog.printException(e);
            response.setStatus(0);
        }
        return response;
    }

    private static class KSongRequest extends AbstractNetRequest {
        @Override
        public String getRequestModuleName() {
            return "SearchKSong";
        }

        @Override
        public ConfigKey getConfigKey() {
            return SEARCH_KSONG_URL;
        }
    }

    private static class KSongHandler extends ByteResponseHandler {
        private String responseBody;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void setContext(byte[] content) {
            if (content != null) {
                responseBody = new String(content);
            }
        }

        @Override
        public void onContentException(int errorcode, String errorMessageInfo, int responseCode, byte[] content) {
        }

        @Override
        public void onHeaderException(int errorcode, String errorMessageInfo, int responseCode, Header[] headers) {
        }

        /** Fills the page from {status, error_code, data: {total, correctiontip, trace_info, lists: [...]}}. */
        @Override
        public void getResponseData(Object setObj) {
            PageResponse page = (PageResponse) setObj;
            if (responseBody == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                page.setStatus(json.optInt("status"));
                page.setErrorCode(json.optInt("error_code"));
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                page.setTotal(data.optInt("total"));
                page.setCorrectionInfo(data.optString("correctiontip"));
                page.setTraceInfo(data.optString("trace_info"));
                ArrayList<PageResponse.FeedItem> items = new ArrayList<>();
                JSONArray lists = data.optJSONArray("lists");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    JSONObject o = lists.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    PageResponse.FeedItem item = new PageResponse.FeedItem();
                    item.opusId = o.optLong("opus_id");
                    item.opusName = o.optString("opus_name");
                    item.opusHash = o.optString("opus_hash");
                    item.createTime = o.optLong("create_time");
                    item.feedId = o.optLong("feed_id");
                    item.songName = o.optString("song_name");
                    item.singerName = o.optString("singer_name");
                    item.songHash = o.optString("song_hash");
                    item.songId = o.optInt("song_id");
                    item.playerId = o.optLong("player_id");
                    item.nickname = o.optString("nickname");
                    item.headImg = o.optString("head_img");
                    item.coverUrl = o.optString("cover_url");
                    item.listenCount = o.optLong("listen_count");
                    items.add(item);
                }
                page.setItems(items);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
