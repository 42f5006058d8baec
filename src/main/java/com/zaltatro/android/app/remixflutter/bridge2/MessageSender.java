/*
 * Sends a delayed chat message from the current user to a receiver through MsgCenterManager, and
 * builds the tag used for a mix chat from a share id and an object id.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import com.google.gson.Gson;
import com.zaltatro.common.msgcenter.entity.SendEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;

public class MessageSender {

    public static void sendMessage(long receiverId, String content, long delayTime) {
        SendEntity.MessageEntity messageEntity = new SendEntity.MessageEntity();

        messageEntity.setContent(content);
        messageEntity.setMsgtype(801); // 消息类型
        messageEntity.setNickname(UserPrefs.getNickname());

        // The entity is serialized to JSON with Gson and sent with the validated current user id
        // as sender; delayTime is passed through unchanged.
        MsgCenterManager.sendMsgWithDelay(UserPrefs.getValidUserId(), receiverId, new Gson().toJson(messageEntity), delayTime);
    }

    public static String getChatKey(long shareId, long objectId) {

        return MsgTagHelper.buildMixChatTag(shareId, objectId);
    }
}
