package com.zaltatro.android.app.msgchat.revenuechat.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of an official chat (revenue, game and album news), read from its JSON body: the
 * "jump" part (a JSON string) names what the message opens by its type, with the jump's "params"
 * (again a JSON string) carrying the details; "extra" carries the card data.
 */
public class RevenueChatMsgEntity {

    /** The card data of a message. */
    public static class Extra {
        public JSONObject data;
    }

    public final MsgEntity msg;
    /** The jump type, -1 without a jump. */
    private int msgType = -1;
    private JSONObject params = new JSONObject();

    public int interact;
    public long interactUserId;
    public String interactContent;
    public String userImg;
    public String avatarUrl;
    public Extra extra;

    public RevenueChatMsgEntity(MsgEntity msg) {
        this.msg = msg;
        if (msg == null || msg.message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg.message);
            avatarUrl = json.optString("avatar", null);
            String jump = json.optString("jump");
            if (jump.length() > 0) {
                JSONObject jumpJson = new JSONObject(jump);
                msgType = jumpJson.optInt("type", -1);
                String paramsText = jumpJson.optString("params");
                if (paramsText.length() > 0) {
                    params = new JSONObject(paramsText);
                }
            }
            Object extraValue = json.opt("extra");
            JSONObject extraJson = extraValue instanceof JSONObject ? (JSONObject) extraValue
                    : extraValue instanceof String && ((String) extraValue).length() > 0
                    ? new JSONObject((String) extraValue) : null;
            if (extraJson != null) {
                extra = new Extra();
                extra.data = extraJson.optJSONObject("data");
            }
        } catch (JSONException e) {
            // a body that is not JSON carries no jump, parameters or card
        }
        interact = params.optInt("interact", 0);
        interactUserId = params.optLong("kugouid", 0);
        interactContent = params.optString("interact_content", null);
        userImg = params.optString("user_img", null);
    }

    public int getMsgType() {
        return msgType;
    }

    /** An integer of the jump's parameters, 0 when it is missing. */
    public int getInt(String key) {
        return params.optInt(key, 0);
    }
}
