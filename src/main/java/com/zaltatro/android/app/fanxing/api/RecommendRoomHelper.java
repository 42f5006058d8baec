/*
 * Loads recommended rooms for the current user and delivers them to a callback on the Android main
 * thread. queryRecommendRooms takes the URL from config or a fixed fallback, sends the user id,
 * platform, app version and device id through MusicZoneHttp, and parses the body with parseRooms
 * on an io scheduler thread. Failures in reading the body, in the request or in the JSON end in an
 * empty RoomListResult with insertIndex and refreshCount of 0, so the callback is also called when
 * something goes wrong. toFanxingEntity wraps one parsed room in a FanxingRoomItem.
 */
package com.zaltatro.android.app.fanxing.api;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐房间查询
 */
public class RecommendRoomHelper {

    /**
     * The callback runs on the main thread both for parsed results and, through the error action,
     * for an empty result after an error in the stream.
     */
    public static void queryRecommendRooms(final Action1<RoomListResult> callback) {
        String prefix = "http://showapi.example/soa/followstar/m/videorecommend";

        // A configured non-empty URL wins; otherwise the fixed prefix is used.
        String url = ConfigManager.getInstance().getConfig(AppConstants.VIDEO_RECOMMEND_URL);
        if (TextUtils.isEmpty(url)) {
            url = prefix;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("kugouId", UserPrefs.getUserId());
        // platform is the fixed value 5, while version and device are read from the application
        // context at call time.
        params.put("platform", 5);
        params.put("version", DisplayUtil.getVersionCode(KGCommonApplication.getContext()));
        params.put("device", DisplayUtil.getDeviceId(KGCommonApplication.getContext()));

        MusicZoneHttp
                .request(new String[]{url}, params, "QueryFxRoomHelper")
                .map(new Func1<ResponseBody, RoomListResult>() {
                    @Override
                    public RoomListResult call(ResponseBody responseBody) {
                        try {
                            // An IOException while reading the body yields an empty result here
                            // instead of an error, so the error action below does not run for it.
                            return parseRooms(responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return new RoomListResult(Collections.<RoomInfo2>emptyList(), 0, 0);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("QueryFxRoomHelper",
                                    "queryRecommendRoom, error: " + throwable);
                        }
                        // Substitutes an empty result so the caller still gets a call, with no
                        // rooms and both counts 0.
                        callback.call(new RoomListResult(Collections.<RoomInfo2>emptyList(), 0, 0));
                    }
                });
    }

    /**
     * Only a top-level code of 0 yields rooms, insertIndex and refreshCount from data; any other
     * code or a JSONException returns an empty list with both counts 0.
     */
    private static RoomListResult parseRooms(String response) {
        List<RoomInfo2> rooms = new ArrayList<>();
        int p = 0;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("code") == 0) {
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                p = data.optInt("insertIndex");
                int refreshCount = data.optInt("refreshCount");
                // A missing list still returns a result carrying insertIndex and refreshCount,
                // with an empty room list.
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // A list element that is not an object throws JSONException, which
                        // discards the rooms parsed so far and returns the empty result.
                        JSONObject object = list.getJSONObject(i);
                        RoomInfo2 entity = new RoomInfo2();
                        entity.kugouId = object.optLong("kugouId");
                        entity.roomType = object.optInt("roomType");
                        entity.roomId = object.optLong("roomId");
                        entity.nickName = object.optString("nickName");
                        entity.logo = object.optString("logo");
                        entity.imgPath = object.optString("imgPath");
                        entity.label = object.optString("label");
                        // Entries with roomId 0, including ones with no roomId field since optLong
                        // then gives 0, are dropped, and only kept entries have their logo passed
                        // through AvatarUrlUtils.formatUrl; for three entries where the second has
                        // roomId 0, rooms holds the first and third.
                        if (entity.roomId != 0) {
                            entity.logo =
                                    AvatarUrlUtils.formatUrl(entity.logo);
                            rooms.add(entity);
                        }
                    }
                }
                return new RoomListResult(rooms, p, refreshCount);
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.error("QueryFxRoomHelper", "parseJsonData, error:" + e);
            }
        }
        return new RoomListResult(Collections.<RoomInfo2>emptyList(), 0, 0);
    }

    /**
     * The new item carries the whole room and takes its user id from kugouId.
     */
    public static FanxingRoomItem toFanxingEntity(RoomInfo2 roomInfo) {
        FanxingRoomItem entity = new FanxingRoomItem();
        entity.setRoomInfo(roomInfo);
        entity.setUserId(roomInfo.kugouId);
        return entity;
    }

    /**
     * insertIndex and refreshCount are copied from data's fields of the same names and are 0 on
     * every failure path of parseRooms.
     */
    public static class RoomListResult {
        public List<RoomInfo2> rooms;
        public int insertIndex;
        public int refreshCount;

        public RoomListResult(List<RoomInfo2> rooms, int insertIndex, int refreshCount) {
            this.rooms = rooms;
            this.insertIndex = insertIndex;
            this.refreshCount = refreshCount;
        }
    }

    public static class RoomInfo2 {
        public long kugouId;
        public int roomType;
        public long roomId;
        public String nickName;
        public String logo;
        public String imgPath;
        public String label;
    }
}
