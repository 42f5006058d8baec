package com.zaltatro.android.app.remixflutter.channel.handler;

import android.text.TextUtils;

import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.android.app.remixflutter.channel.proto.Message.MessageInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message centre as the Flutter pages receive it: builds the MessageInfo protos of the
 * messages that have no converter of their own (a user's activity on a playlist, system notices).
 */
public class MessageChannel {

    /**
     * The message centre's own method calls: this version's channel names none, so every call is
     * left to the dispatcher's next handler (false), as an unknown command is elsewhere.
     */
    public static boolean handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        return false;
    }

    /**
     * A user's activity on one of the user's playlists ("star" messages): who did it, and the
     * playlist (its global id and name). The time is in seconds and goes out in milliseconds.
     */
    public static MessageInfo.Builder buildFavActivityMessageInfo(String tag, String userName, String userPic,
            long userId, String originContent, long addTime, long msgId, boolean read, String objectId,
            String objectName) {
        Message.FavPlaylistMessage.Builder playlist = Message.FavPlaylistMessage.newBuilder()
                .setPlaylistGlobalId(objectId)
                .setImage(userPic)
                .setUserName(userName)
                .setUserId(userId)
                .setPlaylistName(objectName);
        return MessageInfo.newBuilder()
                .setTabId(tag)
                .setId(msgId)
                .setRead(read)
                .setTime(addTime * 1000L)
                .setFavMessage(Message.FavMessage.newBuilder().setFavPlaylistMessage(playlist));
    }

    /**
     * A system notice: its text (the "alert" of its JSON, else its "content", else the message as
     * it came) from the sender to the user.
     */
    public static MessageInfo.Builder buildMessageInfo(MsgEntity msg) {
        String text = msg.message == null ? "" : msg.message;
        try {
            JSONObject json = new JSONObject(text);
            String alert = json.optString("alert", "");
            text = !TextUtils.isEmpty(alert) ? alert : json.optString("content", text);
        } catch (JSONException e) {
            // a plain-text notice is shown as it is
        }
        boolean unread = msg.toUnreadPair().second > 0;
        Message.ChatMessage.Builder notice = Message.ChatMessage.newBuilder()
                .setContent(text)
                .setUserId(msg.uid)
                .setTUserId(msg.myuid);
        return MessageInfo.newBuilder()
                .setTabId(msg.tag)
                .setId(msg.msgid)
                .setRead(!unread)
                .setTime(msg.addtime * 1000L)
                .setChatMessage(notice);
    }
}
