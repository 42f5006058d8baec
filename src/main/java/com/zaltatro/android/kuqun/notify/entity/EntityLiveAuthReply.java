/*
 * Turns a voice-live authentication result message into a notification. parseContent reads the
 * group and text fields from the message JSON, and the getters pass them to the notification UI
 * with the default icon, no buttons and the current user's id.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kuqun 语音直播认证结果通知
 */
public class EntityLiveAuthReply extends KuqunNotifyEntityBase {
    public EntityLiveAuthReply(MsgEntity yMsg) {
        super(yMsg);
    }

    @Override
    protected void parseContent(String msgContent) {
        // Fields are read in order with getInt and getString, which throw on a missing or mistyped
        // key. The catch then leaves that field and every later one at its default, so content can
        // stay null.
        try {
            JSONObject json = new JSONObject(msgContent);
            groupId = json.getInt("groupid");
            groupName = json.getString("groupname");
            content = json.getString("content");
            action = json.getInt("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getIconUrl() {
        return getDefaultIcon();
    }

    private String content;
    private String groupName;
    private int groupId;
    private int action;

    @Override
    public String[] getTexts() {
        return new String[]{content};
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getUserId() {
        // Returns the signed-in user, not an id taken from the message.
        return UserPrefs.getValidUserId();
    }

    @Override
    public ActionButton[] getButtons() {
        return null;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public String getSummary() {
        return "语音直播认证结果";
    }
}
