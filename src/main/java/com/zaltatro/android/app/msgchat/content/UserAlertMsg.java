/*
 * A user alert message that is only received: buildJson returns null. parseJson reads the base
 * fields and then builds a UserEntity2 from user_id, head_img_url, alert and room_id.
 */
package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.common.msgcenter.entity.UserEntity2;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAlertMsg extends BaseContentMsg {
    /**
     * 直接解析的消息
     */
    public UserAlertMsg(String msg) {
        super(msg);
    }


    @Override
    public String buildJson() {
        return null;
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            // parseAlert copies label into the entity, so it must run after readBaseJson has
            // filled label.
            alertInfo = parseAlert(jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null object or for a present value of the wrong type, since the
     * JSONException is caught and entity2 is still null then.
     */
    private UserEntity2 parseAlert(JSONObject json) {
        if (json == null) return null;

        UserEntity2 entity2 = null;
        try {
            long userId = 0;
            // isNull is true for a missing key and for JSON null alike; both keep the default, 0
            // here and an empty string below.
            if (!json.isNull("user_id")) userId = json.getLong("user_id");

            String headUrl = "";
            if (!json.isNull("head_img_url")) headUrl = json.getString("head_img_url");

            String nick = "";
            if (!json.isNull("alert")) nick = json.getString("alert");
            int status = 0;
            // The room_id value is stored in the entity's status field.
            if (!json.isNull("room_id")) status = json.getInt("room_id");

            entity2 = new UserEntity2();
            entity2.userId = userId;
            entity2.status = status;
            entity2.nickname = nick;
            entity2.headUrl = headUrl;
            entity2.error = label;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity2;
    }

    /**
     * Null until parseJson completes; stays null if the message text is not valid JSON.
     */
    private UserEntity2 alertInfo;

    public UserEntity2 getAlertInfo() {
        return alertInfo;
    }
}
