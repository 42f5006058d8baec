package com.zaltatro.android.msgcenter.helper;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.NotificationMsgEntity;
import com.zaltatro.common.msgcenter.entity.UserEntity2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bodies of message-centre messages: system messages (with their jump), and the
 * "notification" messages that open a page.
 */
public class MsgAvatarUtils {

    /**
     * The address of a user's avatar at the size the lists show it: the "{size}" an avatar
     * address may hold becomes 100; an empty address stays as it is.
     */
    public static String getAvatarUrl(String url) {
        return TextUtils.isEmpty(url) ? url : url.replace("{size}", "100");
    }

    /** A system message's body; a body that does not parse gives an entity with no fields set. */
    public static MsgSystemEntity parseSystemMsg(String message) {
        return StrangerMsgHelper.parseSystemMsg(message);
    }

    public static MsgSystemEntity parseSystemEntity(String message) {
        return parseSystemMsg(message);
    }

    /** A system message whose button opens a web page. */
    public static MsgSystemEntity parseWebJumpMsg(String message) {
        return parseSystemMsg(message);
    }

    /** A "notification" message's title, text and link; missing keys read as empty. */
    public static NotificationMsgEntity parseNotificationMsg(String message) {
        NotificationMsgEntity entity = new NotificationMsgEntity();
        if (TextUtils.isEmpty(message)) {
            return entity;
        }
        try {
            JSONObject json = new JSONObject(message);
            entity.title = json.optString("title", "");
            entity.content = json.optString("content", "");
            entity.url = json.optString("url", "");
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return entity;
    }

    public static NotificationMsgEntity parseNotification(String message) {
        return parseNotificationMsg(message);
    }

    /** The id of the sing opus a karaoke message is about ("opusId" of its body); 0 without one. */
    public static long getOpusId(MsgEntity msgEntity) {
        if (msgEntity == null || TextUtils.isEmpty(msgEntity.message)) {
            return 0L;
        }
        try {
            return new JSONObject(msgEntity.message).optLong("opusId");
        } catch (JSONException e) {
            DebugLog.logException(e);
            return 0L;
        }
    }

    /**
     * A karaoke room invitation's body: who invites (playerId, as userId), the room (roomId, kept
     * in errorCode, 0 for none), its status, the error text and the inviter's avatar. A body that
     * does not parse gives an entity with no fields set.
     */
    public static UserEntity2 parseRoomMsg(String message) {
        UserEntity2 entity = new UserEntity2();
        if (TextUtils.isEmpty(message)) {
            return entity;
        }
        try {
            JSONObject json = new JSONObject(message);
            entity.userId = json.optLong("playerId");
            entity.errorCode = json.optInt("roomId");
            entity.status = json.optInt("status");
            entity.error = json.optString("error", "");
            entity.headUrl = json.optString("headUrl", "");
            entity.nickname = json.optString("nickname", "");
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return entity;
    }
}
