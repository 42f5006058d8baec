package com.zaltatro.common.msgcenter.handler;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;

/**
 * Acts on a group's system notices about the current user (KuqunUtils picks them out): the user
 * is out of the group, so the group's chat messages are cleared from the message list.
 */
public class KuqunMsgHandler {

    private static final KuqunMsgHandler INSTANCE = new KuqunMsgHandler();

    public static KuqunMsgHandler getInstance() {
        return INSTANCE;
    }

    public void onKuqunMsg(Context context, MsgEntity entity) {
        if (entity != null) {
            deleteKuqunMsg(entity.groupId, UserPrefs.getValidUserId());
        }
    }

    /** Clears the group's chat messages (tag gfm:groupId) that the user holds up to now. */
    public void deleteKuqunMsg(int groupId, long userId) {
        MsgCenterManager.clearMsg(System.currentTimeMillis(), MsgTagHelper.buildGfmTag(groupId), userId);
    }
}
