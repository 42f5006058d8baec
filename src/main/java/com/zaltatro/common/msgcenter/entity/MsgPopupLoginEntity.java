package com.zaltatro.common.msgcenter.entity;

import org.json.JSONObject;

/**
 * A "popup" message telling that the account signed in elsewhere (msgtype 505): the device id
 * (mid) and login time it was sent for, and the new login's time.
 */
public class MsgPopupLoginEntity {

    public int msgtype;
    public String mid;
    public String local_logintime;
    public String logintime;

    /** The message read from its JSON text, or null when the text isn't one. */
    public static MsgPopupLoginEntity buildFromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            MsgPopupLoginEntity entity = new MsgPopupLoginEntity();
            entity.msgtype = object.optInt("msgtype");
            entity.mid = object.optString("mid");
            entity.local_logintime = object.optString("local_logintime");
            entity.logintime = object.optString("logintime");
            return entity;
        } catch (Exception e) {
            return null;
        }
    }
}
