/*
 * Holds one pendant message: its id, creation and expiry times in milliseconds, icon URLs and a
 * jump description as JSON, plus the id and close time of the previous pendant. Items are built
 * from a message-center entity, from their own JSON form, or empty. toJson and fromJson use
 * matching keys, so an item round-trips through storage.
 */
package com.zaltatro.android.app.pendant;

import android.text.TextUtils;

import com.zaltatro.android.msgcenter.JumpEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONObject;

public class PendantItem {
    /**
     * Close time of the previous pendant, in epoch milliseconds, compared against the current time
     * by the show policy.
     */
    private long preClose;
    private long preId;
    public long msgId;
    private long time;
    private long expire;
    public String preIconUrl;
    public String iconUrl;
    public JSONObject jumpJson;

    /**
     * Instances come only from the static factories.
     */
    private PendantItem() {}

    public long getPreClose() {
        return preClose;
    }

    public long getPreId() {
        return preId;
    }

    public void setPreClose(long preClose) {
        this.preClose = preClose;
    }

    public void setPreId(long preId) {
        this.preId = preId;
    }

    /**
     * preClose and preId are kept, so the record of the previous pendant survives a reset.
     */
    public void reset() {
        msgId = 0;
        time = 0;
        expire = 0;
        preIconUrl = null;
        iconUrl = null;
        jumpJson = null;
    }

    public boolean isExpired() {
        // An expiry of 0, as on a new or reset item, counts as already expired.
        return System.currentTimeMillis() > expire;
    }

    public boolean isEarlierThan(PendantItem other) {
        return time < other.time;
    }

    public boolean hasJumpType(int type) {
        // optInt returns 0 when "type" is missing, so such a jump only matches type 0.
        return jumpJson != null && jumpJson.optInt("type") == type;
    }

    public boolean isSameId(PendantItem other) {
        return msgId == other.msgId;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(iconUrl) && jumpJson != null;
    }

    public static PendantItem newEmpty() {
        return new PendantItem();
    }

    /**
     * The entity's addtime is in seconds, and it is converted to milliseconds here.
     */
    public static PendantItem fromMsgEntity(MsgEntity entity) {
        PendantItem item = new PendantItem();
        item.msgId = entity.msgid;
        item.time = entity.addtime * 1000L;

        try {
            JSONObject json = new JSONObject(entity.message);
            // Expiry is an offset in seconds from addtime. For addtime 1000 and expire 3600, this
            // gives 4,600,000 ms. A missing expire yields 0, so the item expires at its creation
            // time.
            item.expire = (entity.addtime + json.optLong("expire")) * 1000;
            // optString returns an empty string for a missing key, which isValid treats as no
            // icon.
            item.preIconUrl = json.optString("pre_icon");
            item.iconUrl = json.optString("icon");
            item.jumpJson = json.optJSONObject("jump");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static PendantItem fromJson(JSONObject json) {
        PendantItem item = new PendantItem();
        try {
            item.preClose = json.optLong("preClose");
            item.preId = json.optLong("preId");
            item.msgId = json.optLong("id");
            item.time = json.optLong("time");
            item.expire = json.optLong("expire");
            item.preIconUrl = json.optString("preIconUrl");
            item.iconUrl = json.optString("iconUrl");
            item.jumpJson = json.optJSONObject("jumpJson");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static JSONObject toJson(PendantItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("preClose", item.preClose);
            json.put("preId", item.preId);
            json.put("id", item.msgId);
            json.put("time", item.time);
            json.put("expire", item.expire);
            json.put("preIconUrl", item.preIconUrl);
            json.put("iconUrl", item.iconUrl);
            // org.json's put with a null value removes the key, so fromJson later reads a null URL
            // back as an empty string.
            json.put("jumpJson", item.jumpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JumpEntity toJumpEntity(PendantItem item) {
        JumpEntity entity = new JumpEntity();
        if (item.jumpJson != null) {
            JSONObject json = item.jumpJson;
            entity.type = json.optInt("type");
            JSONObject jsonParam = json.optJSONObject("params");
            // Jump parameters are passed on as a JSON string. When "params" is absent, the field
            // is left unset.
            if (jsonParam != null) entity.params = jsonParam.toString();
        }
        return entity;
    }
}
