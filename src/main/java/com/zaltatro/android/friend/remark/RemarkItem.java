/*
 * Pairs a user id with a remark and serialises them as a JSON object with the keys "userid" and
 * "remark"; each element of the remarks array sent by SetRemarksProtocol is built this way.
 */
package com.zaltatro.android.friend.remark;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备注数据项
 */
public class RemarkItem {
    public long userId;
    public String remark;

    public RemarkItem(long userId, String remark) {
        this.userId = userId;
        this.remark = remark;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("remark", remark);
        } catch (JSONException e) {
            // A failed put yields null instead of a partial object.
            return null;
        }
        return json;
    }
}
