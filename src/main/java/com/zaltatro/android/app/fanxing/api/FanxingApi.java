package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live service's recommended-video list: builds its parameters, keeps the page that the next
 * request asks for, fetches a page and reads the answer into a FanxingRoomInfo. An answer has a
 * status (1 is success), an error_code, and data.list with the videos.
 */
public class FanxingApi {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The page the next request asks for; it moves on with each answer that has videos. */
    private int nextPage = 1;

    /** Any failure of the service's answer. */
    public static class FanxingApiException extends Exception {
        public FanxingApiException(String message) {
            super(message);
        }
    }

    /** The service answered with an HTTP or status error. */
    public static class ServerException extends FanxingApiException {
        public final int code;

        public ServerException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The answer could not be read as a video list. */
    public static class DataException extends FanxingApiException {
        public DataException(String message) {
            super(message);
        }
    }

    /** The parameters of one request, sent as a query string and as a JSON body. */
    public static class RequestBuilder {
        private final Map<String, Object> params = new TreeMap<>();

        public void setParams(Hashtable<String, Object> requestParams) {
            params.clear();
            if (requestParams != null) {
                params.putAll(requestParams);
            }
        }

        public void putParam(String key, Object value) {
            params.put(key, value);
        }

        /** "?k=v&..." with the values URL-encoded; "" without parameters. */
        public String getGetRequestParams() {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.append(query.length() == 0 ? '?' : '&');
                query.append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
            }
            return query.toString();
        }

        public String buildBody() {
            return new JSONObject(params).toString();
        }

        public String getRequestType() {
            return "GET";
        }

        public Header[] getHeaders() {
            return new Header[]{new BasicHeader("Accept", "application/json")};
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
    }

    public int getNextPage() {
        return nextPage;
    }

    /** Puts the page into the request's parameters. */
    public void prepareRequest(RequestBuilder request, int page) {
        request.putParam("page", page);
    }

    /**
     * The parameters of a recommended-video request: the platform, the screen size, the position
     * the list stands at, the room it started from, how many are wanted, the page, the command
     * that asks and the list type.
     */
    public Hashtable<String, Object> buildFanxingParams(int platform, int screenWidth, int screenHeight,
            int current, long roomId, int count, int page, int commandId, int type) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("platform", platform);
        params.put("width", screenWidth);
        params.put("height", screenHeight);
        params.put("current", current);
        params.put("roomId", roomId);
        params.put("count", count);
        params.put("page", page);
        params.put("cmd", commandId);
        params.put("type", type);
        return params;
    }

    /**
     * Fetches one page of recommended videos of a category for the user. roomId and offset name
     * where the list starts; displaySize is how many the page shows at once.
     */
    public FanxingRoomInfo fetchRoomInfo(int category, long userId, String token, long roomId, int offset,
            int displaySize, int page, int count, int flag)
            throws ServerException, JSONException, DataException {
        String[] urls = NetworkUtils.getConfigValues(AppConstants.VIDEO_RECOMMEND_URL);
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            throw new ServerException(0, "no video_recommend_url configured");
        }
        RequestBuilder request = new RequestBuilder();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("category", category);
        params.put("userId", userId);
        params.put("token", token == null ? "" : token);
        params.put("roomId", roomId);
        params.put("offset", offset);
        params.put("displaySize", displaySize);
        params.put("page", page);
        params.put("count", count);
        params.put("flag", flag);
        request.setParams(params);
        String body;
        try (Response response = CLIENT.newCall(new Request.Builder()
                .url(urls[0] + request.getGetRequestParams()).get().build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerException(response.code(), "HTTP " + response.code());
            }
            body = response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            throw new ServerException(0, String.valueOf(e.getMessage()));
        }
        FanxingRoomInfo info = new FanxingRoomInfo();
        parseResponse(page, info, body, 0, false);
        if (info.getState() != 1) {
            throw new ServerException(info.getErrorCode(), "status " + info.getState());
        }
        return info;
    }

    /**
     * Reads an answer into info: its status and error code, and on status 1 the videos of
     * data.list, which replace info's items or, with append, follow them. step is the asking
     * command's step; the answer is read the same for each. A page with videos moves getNextPage
     * past page.
     */
    public void parseResponse(int page, FanxingRoomInfo info, String body, int step, boolean append)
            throws JSONException, DataException {
        if (TextUtils.isEmpty(body)) {
            throw new DataException("empty answer");
        }
        JSONObject root = new JSONObject(body);
        info.setState(root.optInt("status"));
        info.setErrorCode(root.optInt("error_code"));
        if (info.getState() != 1) {
            return;
        }
        JSONObject data = root.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        if (list == null) {
            throw new DataException("no data.list");
        }
        ArrayList<FanxingRoomItem> items = append && info.getItems() != null
                ? new ArrayList<>(info.getItems()) : new ArrayList<FanxingRoomItem>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json == null) {
                continue;
            }
            FanxingRoomItem item = new FanxingRoomItem();
            item.setVideoId(json.optLong("video_id"));
            item.setHash(json.optString("hash"));
            item.setVideoName(json.optString("video_name"));
            item.setCoverUrl(json.optString("cover"));
            item.setUserId(json.optLong("user_id"));
            item.setUserName(json.optString("user_name"));
            item.setUserAvatar(json.optString("user_avatar"));
            item.setTimeLength(json.optLong("timelength"));
            item.setPlayTimes(json.optInt("play_times"));
            items.add(item);
        }
        info.setItems(items);
        if (list.length() > 0) {
            nextPage = page + 1;
        }
    }
}
