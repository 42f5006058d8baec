package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message of a chat (chatType: the kind of conversation, targetId: the user or group it
 * goes to). sendFlag asks the server to push it on to the receiver.
 */
public class ChatSender extends BaseMsgSender {

    private static final ConfigKey URL_KEY = new ConfigKey("msgcenter.chat_send_url");

    public SendResult2 send(int chatType, long targetId, String content, boolean sendFlag) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", UserPrefs.getValidUserId());
            body.put("token", UserPrefs.getToken());
            body.put("chattype", chatType);
            body.put("tid", targetId);
            body.put("message", content);
            body.put("flag", sendFlag ? 1 : 0);
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return post(body);
    }

    @Override
    protected String moduleName() {
        return "ChatSend";
    }

    @Override
    protected ConfigKey urlKey() {
        return URL_KEY;
    }

    @Override
    protected String defaultUrl() {
        return "http://msg.mobile.example/v3/chat/send";
    }
}
