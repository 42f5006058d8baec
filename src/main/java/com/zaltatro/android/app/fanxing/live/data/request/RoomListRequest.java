package com.zaltatro.android.app.fanxing.live.data.request;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.hall.request.RoomItemParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live rooms of the stars the user follows, a page at a time; the address is the config key
 * "fanxing.follow_room_list_url", unset by default (no rooms). An answer has a status (1 is
 * success) and data.list with the rooms. Blocking: call it off the main thread.
 */
public class RoomListRequest {
    private static final ConfigKey URL = new ConfigKey("fanxing.follow_room_list_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static class RoomListResult {
        private final List<RoomItem> rooms;

        public RoomListResult(List<RoomItem> rooms) {
            this.rooms = rooms;
        }

        public List<RoomItem> getRooms() {
            return rooms;
        }
    }

    /** A page (page 0 first) of pageSize rooms; type is how the page asks (its direction). Null on failure. */
    public RoomListResult fetch(int type, int pageSize, int page) {
        String address = NetworkUtils.getConfigUrl(URL, "");
        HttpUrl base = TextUtils.isEmpty(address) ? null : HttpUrl.parse(address);
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("kugouId", String.valueOf(UserPrefs.getValidUserId()))
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("pageSize", String.valueOf(pageSize))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject root = new JSONObject(response.body().string());
            if (root.optInt("status") != 1) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            List<RoomItem> rooms = new ArrayList<>();
            RoomItemParser parser = new RoomItemParser();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject json = list.optJSONObject(i);
                if (json != null) {
                    rooms.add(parser.parseRoomItem(json));
                }
            }
            return new RoomListResult(rooms);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
