package com.zaltatro.framework.netmusic.protocol.base;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.netmusic.entity.ClassificationPage;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Searches playlists by keyword, a page of 20 at a time, at the address the config names. The
 * answer lists each playlist as the playlist lists do ("data": the total and "info", one object
 * per playlist).
 */
public class ClassificationRequest {
    /** The config key of the playlist search address. */
    public static final ConfigKey URL = new ConfigKey("listen.search.special_search_url");
    private static final int PAGE_SIZE = 20;

    private final Context context;

    public ClassificationRequest(Context context) {
        this.context = context;
    }

    /** Whether the search may go out; a disabled request answers an empty page that isn't a success. */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Blocking: the page of playlists for the keyword (page counts from 1). sourcePath is the
     * path of the page that searched, kept for its statistics; it isn't sent. Never null: a failed
     * request gives a page that isn't a success.
     */
    public ClassificationPage request(String keyword, int page, String sourcePath) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("keyword", EncodeUtils.encode(keyword == null ? "" : keyword, "UTF-8"));
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        params.put("plat", DisplayUtils.getPlatform(context));
        SearchRequest request = new SearchRequest();
        request.setParams(params);
        ResultHandler handler = new ResultHandler();
        ClassificationPage result = new ClassificationPage();
        if (!enabled) {
            return result;
        }
        long start = System.currentTimeMillis();
        try {
            NetworkManager.getInstance().request(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        result.setTimestamp(System.currentTimeMillis() - start);
        handler.parse(result);
        return result;
    }

    private static class SearchRequest extends AbstractNetRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SearchSpecial";
        }

        @Override
        public ConfigKey getConfigKey() {
            return URL;
        }
    }

    private static class ResultHandler implements ResponseHandler<Object> {
        private String body;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void setContext(byte[] content) {
            body = content == null ? null : new String(content, StandardCharsets.UTF_8);
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void getResponseData(Object data) {
            parse((ClassificationPage) data);
        }

        /** Fills the page from the answer; a missing or broken answer leaves it failed and empty. */
        void parse(ClassificationPage page) {
            if (body == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                page.setErrorCode(json.optInt("error_code"));
                if (json.optInt("status") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray info = data == null ? null : data.optJSONArray("info");
                if (info == null) {
                    return;
                }
                page.setTotal(data.optInt("total"));
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    AlbumSong special = new AlbumSong();
                    special.setSpecialId(item.optInt("specialid"));
                    special.setSuid(item.optLong("suid"));
                    special.setSlid(item.optInt("slid"));
                    special.setSpecialName(item.optString("specialname"));
                    special.setSingerName(item.optString("singername"));
                    special.setIntro(item.optString("intro"));
                    special.setPublishTime(item.optString("publishtime"));
                    special.setImgUrl(item.optString("imgurl"));
                    special.setCoverUrl(item.optString("imgurl"));
                    special.setGlobalCollectionId(item.optString("global_collection_id"));
                    special.setPlayCount(item.optLong("playcount"));
                    page.getCategories().add(special);
                }
                page.setStatus(1);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }
}
