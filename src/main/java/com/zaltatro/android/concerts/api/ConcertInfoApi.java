package com.zaltatro.android.concerts.api;

import android.text.TextUtils;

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
 * Asks the ticket service for a singer's concerts, by the singer's name, with one blocking GET (run
 * it off the main thread). The answer is {"status":1,"data":{"info":[{"id":..,"title":..,
 * "title_prefix":..,"show_time":..,"venue":..,"cover":..,"web_url":..,"status":..,"status_text":..,
 * "custom_status":..,"custom_status_icon":..,"count":..,"fans":..,"singers":[{"id":..,"name":..,
 * "avatar":..}]}]}}.
 */
public class ConcertInfoApi {
    static final ConfigKey KEY_SINGER_CONCERTS_URL = new ConfigKey("concerts.singer_url");
    static final String DEFAULT_URL = "https://ticket.musicapp.example/v1/concert/singer";

    /** A singer's concerts: status 1 when the service answered, and the concerts it listed. */
    public static class ConcertInfo {
        public int status;
        public ArrayList<com.zaltatro.android.concerts.entity.ConcertInfo> concerts = new ArrayList<>();
    }

    /** The singer's concerts; an empty answer (status 0) when the request fails. */
    public ConcertInfo fetchConcertInfo(String singerName) {
        if (TextUtils.isEmpty(singerName)) {
            return new ConcertInfo();
        }
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new SingerConcertRequest(singerName), new ResponseHandler<Object>() {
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
        ConcertInfo result = new ConcertInfo();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("info");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                com.zaltatro.android.concerts.entity.ConcertInfo concert = new com.zaltatro.android.concerts.entity.ConcertInfo();
                concert.setId(item.optString("id"));
                concert.setTitle(item.optString("title"));
                concert.setTitlePrefix(item.optString("title_prefix"));
                concert.setTime(item.optString("show_time"));
                concert.setVenue(item.optString("venue"));
                concert.setImageUrl(item.optString("cover"));
                concert.setWebUrl(item.optString("web_url"));
                concert.setStatus(item.optInt("status"));
                concert.setStatusText(item.optString("status_text"));
                concert.setCustomStatusText(item.optString("custom_status"));
                concert.setCustomStatusIcon(item.optString("custom_status_icon"));
                concert.setCount(item.optInt("count"));
                concert.setFans(item.optInt("fans"));
                concert.setSingers(parseSingers(item.optJSONArray("singers")));
                result.concerts.add(concert);
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return result;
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

    static class SingerConcertRequest extends AbstractNetRequest {
        private final String singerName;

        SingerConcertRequest(String singerName) {
            this.singerName = singerName;
        }

        @Override
        public ConfigKey getConfigKey() {
            return KEY_SINGER_CONCERTS_URL;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(KEY_SINGER_CONCERTS_URL);
            return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
        }

        @Override
        public String getGetRequestParams() {
            try {
                return "?singer=" + URLEncoder.encode(singerName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "?singer=" + singerName;
            }
        }
    }
}
