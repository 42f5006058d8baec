package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.zaltatro.android.concerts.entity.ConcertItem;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the ticket service for the concerts that match a search, one page at a time, with one
 * blocking GET (run it off the main thread). The answer is
 * {"status":1,"data":{"singers":[{"id":..,"name":..,"avatar":..}],"info":[{"id":..,"title":..,
 * "show_time":..,"venue":..,"cover":..,"web_url":..,"singers":[..]}]}}.
 */
public class SongConcertProtocol {
    static final ConfigKey KEY_CONCERT_SEARCH_URL = new ConfigKey("concerts.search_url");
    static final String DEFAULT_URL = "https://ticket.musicapp.example/v1/concert/search";

    /** The concerts found for a search and the performers the search named; empty when none. */
    public static class ConcertInfo {
        public int status;
        public ArrayList<ConcertItem> items = new ArrayList<>();
        public ArrayList<ConcertSinger> singers = new ArrayList<>();
    }

    /** The concerts of page (from 1) for the keyword; an empty answer when the request fails. */
    public ConcertInfo requestConcert(String keyword, int page) {
        if (TextUtils.isEmpty(keyword)) {
            return new ConcertInfo();
        }
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new SearchRequest(keyword, page), new ResponseHandler<Object>() {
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
        }
        return parse(answer[0]);
    }

    static ConcertInfo parse(String text) {
        ConcertInfo info = new ConcertInfo();
        if (TextUtils.isEmpty(text)) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(text);
            info.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (info.status != 1 || data == null) {
                return info;
            }
            info.singers = parseSingers(data.optJSONArray("singers"));
            JSONArray list = data.optJSONArray("info");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ConcertItem concert = new ConcertItem();
                concert.setId(item.optString("id"));
                concert.setTitle(item.optString("title"));
                concert.setShowTime(item.optString("show_time"));
                concert.setVenue(item.optString("venue"));
                concert.setCoverUrl(item.optString("cover"));
                concert.setWebUrl(item.optString("web_url"));
                concert.setSingers(parseSingers(item.optJSONArray("singers")));
                info.items.add(concert);
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return info;
    }

    private static ArrayList<ConcertSinger> parseSingers(JSONArray array) {
        ArrayList<ConcertSinger> singers = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ConcertSinger singer = new ConcertSinger();
                singer.setId(item.optLong("id"));
                singer.setName(item.optString("name"));
                singer.setAvatarUrl(item.optString("avatar"));
                singers.add(singer);
            }
        }
        return singers;
    }

    static class SearchRequest extends AbstractNetRequest {
        private final String keyword;
        private final int page;

        SearchRequest(String keyword, int page) {
            this.keyword = keyword;
            this.page = page;
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_CONCERT_SEARCH_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_CONCERT_SEARCH_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            try {
                return "?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page;
            } catch (UnsupportedEncodingException e) {
                return "?keyword=" + keyword + "&page=" + page;
            }
        }
    }
}
