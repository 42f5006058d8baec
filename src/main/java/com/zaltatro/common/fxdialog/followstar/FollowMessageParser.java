/*
 * Turns a message-center MsgEntity into a FollowArtistRoomInfo by reading the JSON object under
 * "extras" in its message text. The result is null whenever parsing fails, so callers have to
 * check for null before using it.
 */
package com.zaltatro.common.fxdialog.followstar;

import android.text.TextUtils;

import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowMessageParser {

    /**
     * Returns a filled room info only if every step succeeds; a missing "extras" object, nickName
     * or logo makes the getter throw, and null is returned.
     */
    public static FollowArtistRoomInfo parseFollowArtist(MsgEntity msgEntity) {
        String msg = msgEntity.message;
        FollowArtistRoomInfo roomInfo = new FollowArtistRoomInfo();
        // stays null unless the whole message was parsed
        FollowArtistRoomInfo followArtistRoomInfo = null;
        try {
            JSONObject messageJSON = new JSONObject(msg);
            messageJSON = messageJSON.getJSONObject("extras");
            long kgUserId = JsonUtils.optLong(messageJSON, "kugouId");
            // getString is strict here, unlike the opt calls around it: a missing nickName or logo
            // aborts the whole parse.
            String nickName = messageJSON.getString("nickName");
            String logo = messageJSON.getString("logo");
            int roomId = messageJSON.optInt("roomId");
            int sort = messageJSON.optInt("sort");
            int liveType = messageJSON.optInt("liveType");
            int status = messageJSON.optInt("status");

            roomInfo.userId = JsonUtils.optLong(messageJSON, "userId");
            roomInfo.kugouId = kgUserId;
            roomInfo.sort = sort;
            roomInfo.liveType = liveType;
            // An empty logo is neither formatted nor stored, so roomInfo.logo keeps its default.
            if (!TextUtils.isEmpty(logo)) {
                logo = AvatarUrlUtils.formatUrl(logo);
                roomInfo.logo = logo;
            }
            roomInfo.roomId = roomId;
            roomInfo.nickName = nickName;
            roomInfo.status = status;
            // Assigned only after every field is set, so an exception above never hands back a
            // half-filled object.
            followArtistRoomInfo = roomInfo;
        } catch (JSONException e) {
            DebugLog.printException(e);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return followArtistRoomInfo;
    }
}
