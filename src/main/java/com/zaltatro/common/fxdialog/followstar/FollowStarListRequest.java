/*
 * Fetches the list of followed artists who are live and hands it to the caller as a
 * FollowLiveDataResult. requestFollowStars fills the query with the client version, platform and
 * device. It adds the user id and follow flags only when they are known, then sends the request
 * with an adapter callback. The adapter forwards failures unchanged. On success it parses the JSON
 * body field by field into the result and its room list, and it reports parse problems through
 * success, not through fail.
 */
package com.zaltatro.common.fxdialog.followstar;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.fxdialog.FxUserStatusManager;
import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注开播列表数据请求
 */
public class FollowStarListRequest extends HttpRequest {

    /**
     * Every instance is set up as an encrypted-parameter GET request in PHP request mode before
     * any parameters are added.
     */
    public FollowStarListRequest(Context context) {
        super(context);
        setGetMethod(true);
        enableEncryptParams();
        setPhpRequestMode(true);
    }

    public void requestFollowStars(final DataCallback<FollowLiveDataResult> callback) {
        setGetMethod(true);

        // If collecting any parameter throws, the error is only printed and the request still goes
        // out with the parameters added so far.
        try {
            put("version", UserAccountUtils.getVersion(KGCommonApplication.getContext()));
            put("platform", 1);
            put("device", DisplayUtils.getDevice(context));
            // kugouId is sent only for a positive id, so a logged-out user (id 0) sends no kugouId
            // field at all.
            if (GlobalUser.getKugouUserId() > 0) {
                put("kugouId", GlobalUser.getKugouUserId());
            }
            // Both flags are sent as "1" or "0", and only when a user status exists; for example
            // followCount 3 gives isFollowStar "1" and 0 gives "0".
            if (FxUserStatusManager.getInstance().getUserStatus() != null) {
                put("isFanxingUser", FxUserStatusManager.getInstance().getUserStatus().isFanxingUser() ? "1" : "0");
                put("isFollowStar", FxUserStatusManager.getInstance().getUserStatus().getFollowCount() > 0 ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adapts the raw string response to the caller's typed callback; a null caller callback
        // makes both paths no-ops.
        DataCallback internalDataCallback = new DataCallback<String>(String.class) {
            @Override
            public void success(String data, long tag) {
                parseFollowStars(data, tag);
            }

            @Override
            public void fail(int errorCode, String error, ErrorType type) {
                if (callback != null) {
                    callback.fail(errorCode, error, type);
                }
            }

            void parseFollowStars(String data, long taskId) {
                // An empty body is delivered like a body without "code", as a result with
                // errCode -1.
                if (TextUtils.isEmpty(data)) {
                    if (callback != null) {
                        FollowLiveDataResult emptyResult = new FollowLiveDataResult();
                        emptyResult.errCode = -1;
                        callback.success(emptyResult, taskId);
                    }
                    return;
                }

                // A JSONException is only logged and success is still called, so the caller
                // receives whatever fields were set before the failure.
                FollowLiveDataResult result = new FollowLiveDataResult();
                try {
                    JSONObject root = new JSONObject(data);
                    // A body without "code" gives errCode -1, the same value the empty-body case
                    // uses.
                    result.errCode = root.optInt("code", -1);
                    result.msg = root.optString("msg");
                    result.time = root.optLong("time");
                    result.total = root.optInt("total");
                    result.followCount = root.optInt("followCount");//关注的数量
                    // pageSize holds the count of followed artists who are live, not a paging
                    // size.
                    result.pageSize = root.optInt("followOnlineCount");//关注且开播
                    // rotationTime and refreshTime are stored as cacheTime and fetchTime.
                    result.cacheTime = root.optInt("rotationTime");
                    result.fetchTime = root.optInt("refreshTime");

                    // When "data" is missing or is not an array, setRoomInfos is never called.
                    JSONArray array = root.optJSONArray("data");
                    if (array != null) {
                        List<FollowArtistRoomInfo> roomInfos = new ArrayList<FollowArtistRoomInfo>();
                        FollowArtistRoomInfo info = null;
                        JSONObject item = null;
                        for (int i = 0; i < array.length(); i++) {
                            info = new FollowArtistRoomInfo();
                            // getJSONObject throws for a non-object element, which drops the whole
                            // list, because setRoomInfos runs only after the loop ends.
                            item = array.getJSONObject(i);
                            info.kugouId = item.optLong("kugouId", 0);
                            info.userId = item.optLong("userId", 0);
                            info.nickName = item.optString("nickName", "");
                            info.logo = item.optString("logo", "");
                            // Only a non-empty logo is passed through formatUrl, so a missing
                            // logo stays "".
                            if (!TextUtils.isEmpty(info.logo)) {
                                info.logo = AvatarUrlUtils.formatUrl(info.logo);
                            }
                            info.songName = item.optString("songName");
                            info.roomId = item.optInt("roomId", 0);
                            info.liveType = item.optInt("liveType", 0);
                            info.sort = item.optInt("sort", 0);
                            // Unlike the other numbers, a missing status defaults to 1 rather than
                            // 0.
                            info.status = item.optInt("status", 1);
                            // Only the exact value 1 counts as official; 0, 2 or a missing field
                            // all give false.
                            info.isOfficialSinger = item.optInt("isOfficialSinger", 0) == 1;
                            info.guard = item.optInt("guard", 0);
                            info.littleGuard = item.optInt("littleGuard", 0);
                            info.playuuid = item.optString("playuuid");//播放uuid
                            info.from = item.optString("from");//来源
                            info.recomJson = item.optString("recomJson");
                            info.text = item.optString("text");
                            roomInfos.add(info);
                        }
                        result.setRoomInfos(roomInfos);

                    }
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                if (callback != null) {
                    callback.success(result, taskId);
                }
            }
        };

        // The key, the endpoint and the adapter go to the base class, and results reach the caller
        // only through the adapter.
        syncRequest(false, FanxingKeys.FOLLOW_STAR_LIST, "http://live-api.example/soa/followstar/m/listen/v2", internalDataCallback);
    }

}
