/*
 * Static helpers that send analytics events for followed live streamers: the online exposure of a
 * room, a click on a room, and the outcome of each list request. reportOnlineShow counts each room
 * once, using the shared reportedRoomIds set. reportRequest clears that set after every successful
 * request, so each room is counted at most once per successful fetch.
 */
package com.zaltatro.android.app.navigation.localentry;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.fanxing.ums.UmsAgent;

/**
 * Description: 关注开播影响的统计
 */

public class FollowedStarStats {

    /**
     * The key is the room id cast to int, and the value is the same number. The set is static and
     * shared by all callers.
     */
    public static SparseIntArray reportedRoomIds = new SparseIntArray();

    /**
     * 上报在线曝光bi
     */
    public static void reportOnlineShow(FollowArtistRoomInfo info) {
        if (info == null) {
            return;
        }

        // The room is marked before the event is built, so a JSONException still keeps it from
        // being reported again until the next clear.
        if (reportedRoomIds.indexOfKey((int) info.roomId) < 0) {
            try {
                reportedRoomIds.put((int) info.roomId, (int) info.roomId);
                Map<String, String> map = new HashMap<>();
                JSONObject extra = new JSONObject();
                extra.put("from", info.from);

                // p2 carries the escaped recommendation JSON and p3 an escaped object holding only
                // the from value.
                map.put("p2", RoomBiReporter.escapeJsonString(null, info.recomJson));
                map.put("p3", RoomBiReporter.escapeJsonString(null, extra.toString()));
                map.put("aid", String.valueOf(info.kugouId));
                map.put("rid", String.valueOf(info.roomId));
                UmsAgent.onEventWithBuilderAndMap(
                        "fx_kglisten_home_followed_star_list_online_show", null, map);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * 上报在线点击bi
     */
    public static void reportClick(FollowArtistRoomInfo info) {
        if (info == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        try {
            JSONObject extra = new JSONObject();
            extra.put("from", info.from);
            map.put("p2", RoomBiReporter.escapeJsonString(null, info.recomJson));
            map.put("p3", RoomBiReporter.escapeJsonString(null, extra.toString()));
            map.put("aid", String.valueOf(info.kugouId));
            map.put("rid", String.valueOf(info.roomId));

            UmsAgent.onEventWithBuilderAndMap(
                    "fx_kglisten_home_followed_star_list_online_click", null, map);
        } catch (JSONException e) {

        }
    }

    /**
     * 上报实时关注主播请求
     */
    public static void reportRequest(FollowLiveDataResult data) {

        if (data != null && data.isSuccess()) {
            reportedRoomIds.clear();
        }

        // The value is "0" for a null or failed result, "1" for success with at least one room,
        // and "2" for success with an empty or null room list.
        String isRequestSuccess = "0";
        if (data != null && data.isSuccess()) {
            isRequestSuccess = (data.isSuccess() && data.roomInfos != null && data.roomInfos.size() > 0) ? "1" : "2";
        }

        UmsAgent.onEventWithBuilder(
                "fx_kglisten_home_followed_star_list_request",
                UmsAgent.EventParams.create().put("is_request_sussecc", isRequestSuccess));
    }
}
