package com.zaltatro.fanxing.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONObject;

/**
 * A live private-chat message as the live message table stores it: the message centre's fields
 * plus the chat type, the message type and the id the sender gave the request (which matches a
 * sent message with the copy the server hands back), taken from the message body when it
 * carries them.
 */
public class FxChatBaseMsgEntity extends MsgEntity {

    public int fxChatType;
    public int fxMsgType;
    public String requestId;

    /** A copy of msg's fields, with the chat fields read from its body when it is JSON. */
    public static FxChatBaseMsgEntity transformMsg(MsgEntity msg) {
        FxChatBaseMsgEntity entity = new FxChatBaseMsgEntity();
        entity.uid = msg.uid;
        entity.tag = msg.tag;
        entity.msgid = msg.msgid;
        entity.message = msg.message;
        entity.msgtype = msg.msgtype;
        entity.addtime = msg.addtime;
        entity.myuid = msg.myuid;
        entity.isLast = msg.isLast;
        entity.type = msg.type;
        entity.sendState = msg.sendState;
        entity.isDelete = msg.isDelete;
        entity.isMsgDone = msg.isMsgDone;
        entity.showType = msg.showType;
        if (!TextUtils.isEmpty(msg.message)) {
            try {
                JSONObject body = new JSONObject(msg.message);
                entity.fxChatType = body.optInt("fxChatType", 0);
                entity.fxMsgType = body.optInt("fxMsgType", 0);
                String requestId = body.optString("requestId", "");
                entity.requestId = TextUtils.isEmpty(requestId) ? null : requestId;
            } catch (Exception ignored) {
                // a plain-text body carries no chat fields
            }
        }
        return entity;
    }

    public static boolean isSendSuccess(int sendState) {
        return sendState == SEND_STATE_DONE;
    }
}
