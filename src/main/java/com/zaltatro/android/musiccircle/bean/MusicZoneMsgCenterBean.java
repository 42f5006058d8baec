package com.zaltatro.android.musiccircle.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The music item that a message-center comment message is about: its cover picture. */
public class MusicZoneMsgCenterBean {

    public String objPic = "";

    /** Reads a message's info, or gives null when it isn't JSON. */
    public static MusicZoneMsgCenterBean parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            MusicZoneMsgCenterBean bean = new MusicZoneMsgCenterBean();
            bean.objPic = obj.optString("obj_pic");
            return bean;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
