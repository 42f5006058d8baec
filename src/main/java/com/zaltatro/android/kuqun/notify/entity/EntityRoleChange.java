/*
 * Builds the text for a notice that a group admin role was granted or removed. parseContent stores
 * the group, the user and the action code. getTexts builds the sentence around getTitle() and
 * records where the group name sits, so the caller can highlight it through getSpanRanges.
 */
package com.zaltatro.android.kuqun.notify.entity;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色改变通知实体
 */
public class EntityRoleChange extends KuqunNotifyEntityBase {

    private int action;
    private long mUserId;
    private int groupId;
    private static final int ACTION_PROMOTE = 1;
    private static final int ACTION_DEMOTE = 0;

    private List<int[]> spanRanges;

    public EntityRoleChange(MsgEntity yMsg) {
        super(yMsg);
    }

    @Override
    protected void parseContent(String msgContent) {
        try {
            JSONObject json = new JSONObject(msgContent);
            groupId = json.getInt("groupid");
            // optLong returns 0 when userid is absent instead of throwing, so action is still
            // parsed after it.
            mUserId = json.optLong("userid");
            action = json.getInt("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSelf() {
        return mUserId == myuid;
    }

    @Override
    public String[] getTexts() {
        // spanRanges is rebuilt on each call and stays null until getTexts has run once. An action
        // other than 0 or 1 yields an empty text and an empty range list.
        spanRanges = new ArrayList<>();
        String groupName = getTitle();
        int start;
        String result = "";
        if (action == ACTION_PROMOTE) {
            String str = "你已被设为群\"" + groupName + "\"的管理员。";
            // 7 is the length of the prefix up to and including the opening quote, so a group
            // named Fans gets the range [7, 11].
            start = 7;
            spanRanges.add(new int[]{start, start + groupName.length()});
            result = str;
        } else if (action == ACTION_DEMOTE) {
            String str = "你在群\"" + groupName + "\"的管理员身份已经被取消。";
            // 4 counts the three characters before the quote plus the quote itself.
            start = 4;
            spanRanges.add(new int[]{start, start + groupName.length()});
            result = str;
        }
        return new String[]{result};
    }

    @Override
    public List<int[]> getSpanRanges() {
        return spanRanges;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public ActionButton[] getButtons() {
        return null;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

}
