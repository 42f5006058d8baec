package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one snap-chat message that a web page built: the page's JSON (tag, message ...) goes to
 * the message server with the signed-in user's id and token added. A page JSON that can't be read
 * is sent as the plain message text.
 */
public class SnapChatMessageSender extends BaseMsgSender {

    private static final ConfigKey URL_KEY = new ConfigKey("msgcenter.snapchat_send_url");

    public SendResult2 send(String jsonParam) {
        JSONObject body;
        try {
            body = new JSONObject(jsonParam);
        } catch (JSONException | NullPointerException e) {
            body = new JSONObject();
            try {
                body.put("message", jsonParam);
            } catch (JSONException ignored) {
            }
        }
        try {
            body.put("uid", UserPrefs.getValidUserId());
            body.put("token", UserPrefs.getToken());
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return post(body);
    }

    @Override
    protected String moduleName() {
        return "SnapChatSend";
    }

    @Override
    protected ConfigKey urlKey() {
        return URL_KEY;
    }

    @Override
    protected String defaultUrl() {
        return "http://msg.mobile.example/v3/snapchat/send";
    }
}
