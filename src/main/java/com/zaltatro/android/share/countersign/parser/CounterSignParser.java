package com.zaltatro.android.share.countersign.parser;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.share.countersign.entity.CounterSignBannerData;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Resolves a share code through the share service into what it stands for. Runs on the caller's
 * thread, so callers run it off the main thread.
 */
public class CounterSignParser {

    /** The address of the service that resolves share codes. */
    private static final ConfigKey PARSE_URL = new ConfigKey("countersign_parse_url");

    /** The code is not a share code. */
    public static class InvalidFormatException extends Exception {
        public InvalidFormatException(String message) {
            super(message);
        }
    }

    /** The service's answer could not be read. */
    public static class ParseFailedException extends Exception {
        public ParseFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The service gave no answer or refused the code. */
    public static class ReturnFailedException extends Exception {
        public ReturnFailedException(String message) {
            super(message);
        }
    }

    public CounterSignBannerData parse(String code)
            throws InvalidFormatException, ParseFailedException, ReturnFailedException {
        if (CounterSignUtils.extractCode(code) == null) {
            throw new InvalidFormatException("not a share code: " + code);
        }
        HashMap<String, Object> params = new LinkedHashMap<>();
        params.put("code", CounterSignUtils.extractCode(code));
        PanelConfigRequest request = new PanelConfigRequest(params, "GET", PARSE_URL);
        try {
            NetworkManager.getInstance().execute(request, request);
        } catch (Exception e) {
            throw new ReturnFailedException("request failed: " + e.getMessage());
        }
        String response = request.getResponse();
        if (TextUtils.isEmpty(response)) {
            throw new ReturnFailedException("empty answer");
        }
        JSONObject data;
        try {
            JSONObject root = new JSONObject(response);
            if (root.optInt("status") != 1) {
                throw new ReturnFailedException("refused: " + root.optString("error"));
            }
            data = root.getJSONObject("data");
        } catch (JSONException e) {
            throw new ParseFailedException("unreadable answer", e);
        }
        return readData(data);
    }

    private CounterSignBannerData readData(JSONObject data) {
        CounterSignBannerData result = new CounterSignBannerData();
        result.setType(data.optInt("type"));
        result.setId(data.optLong("id"));
        result.setUserId(data.optLong("user_id"));
        result.setListType(data.optInt("list_type"));
        result.setName(data.optString("name"));
        result.setAuthorName(data.optString("author_name"));
        result.setImageUrl(data.optString("img"));
        result.setGlobalCollectionId(data.optString("global_collection_id"));
        ArrayList<KGMusic> songs = new ArrayList<>();
        JSONArray list = data.optJSONArray("songs");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                KGMusic song = new KGMusic();
                song.setHashValue(item.optString("hash"));
                song.setSongName(item.optString("songname"));
                song.setSingerName(item.optString("singername"));
                song.setDisplayName(item.optString("singername") + " - " + item.optString("songname"));
                song.setMixId(item.optLong("mixsongid"));
                song.setDuration(item.optLong("duration") * 1000);
                songs.add(song);
            }
        }
        result.setSongs(songs);
        result.setSongCount(data.optInt("song_count", songs.size()));
        return result;
    }
}
