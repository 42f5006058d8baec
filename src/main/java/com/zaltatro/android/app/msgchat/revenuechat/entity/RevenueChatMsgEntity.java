package com.zaltatro.android.app.msgchat.revenuechat.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of an official chat (revenue, game and album news), read from its JSON body: the
 * "jump" part (a JSON string) names what the message opens by its type, with the jump's "params"
 * (again a JSON string) carrying the details; "extra" carries the card data. The shown text is
 * "alert" (with "content" below it), whose links take their colour and jump from the
 * "highlight" lists of the same names; "card" holds a rich card's title, subtitle and icon, and
 * "sender" the sender's name and extra data.
 */
public class RevenueChatMsgEntity extends MsgEntityBaseForUI {

    /** The card data of a message. */
    public static class Extra {
        public JSONObject data;
    }

    /** The sender named on a message, with its extra data (a new album's "songinfo", say). */
    public static class SenderInfo {
        public String name;
        public JSONObject extra;
    }

    public final MsgEntity msg;
    public String tag;
    public long msgid;
    public String message;
    /** When the message was sent. */
    public long time;
    /** Whether the message came as a push, so that opening it is traced. */
    public boolean traceEnabled;
    public String content;
    public String subContent;
    public String iconUrl;
    public String displayName;
    /** The "extra" part as JSON text, null without one. */
    public String extraJson;
    public SenderInfo senderInfo;
    private JSONObject card;
    private final List<JSONObject> highlightAlter = new ArrayList<>();
    private final List<JSONObject> highlightContent = new ArrayList<>();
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
        super(msg == null ? new MsgEntity() : msg);
        this.msg = msg;
        if (msg == null) {
            return;
        }
        tag = msg.tag;
        msgid = msg.msgid;
        message = msg.message;
        time = msg.addtime;
        traceEnabled = msg.pushtype >= 0;
        if (msg.message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg.message);
            avatarUrl = json.optString("avatar", null);
            content = json.optString("alert", null);
            subContent = json.optString("content", null);
            displayName = json.optString("title", null);
            card = json.optJSONObject("card");
            iconUrl = json.optString("icon", card == null ? null : card.optString("icon", null));
            JSONObject highlight = json.optJSONObject("highlight");
            if (highlight != null) {
                addAll(highlightAlter, highlight.optJSONArray("alert"));
                addAll(highlightContent, highlight.optJSONArray("content"));
            }
            JSONObject sender = json.optJSONObject("sender");
            if (sender != null) {
                senderInfo = new SenderInfo();
                senderInfo.name = sender.optString("name", null);
                senderInfo.extra = sender.optJSONObject("extra");
            }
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
                this.extraJson = extraJson.toString();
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

    /** A string of the jump's parameters, "" when it is missing. */
    public String getStringValue(String key) {
        return params.optString(key, "");
    }

    /** A long of the jump's parameters, 0 when it is missing. */
    public long getLongValue(String key) {
        return params.optLong(key, 0);
    }

    /** An integer of the jump's parameters, the given default when it is missing. */
    public int getIntOrDefault(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public boolean hasCard() {
        return card != null;
    }

    public String getCardTitle() {
        return card == null ? null : card.optString("title", null);
    }

    public String getCardSubtitle() {
        return card == null ? null : card.optString("subtitle", null);
    }

    /** The colour and jump of each link in the main text, in link order. */
    public List<JSONObject> getHighlightAlter() {
        return highlightAlter;
    }

    /** The colour and jump of each link in the text below it, in link order. */
    public List<JSONObject> getHighlightContent() {
        return highlightContent;
    }

    private static void addAll(List<JSONObject> into, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            into.add(item == null ? new JSONObject() : item);
        }
    }
}
