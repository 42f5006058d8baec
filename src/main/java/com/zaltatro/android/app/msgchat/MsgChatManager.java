package com.zaltatro.android.app.msgchat;

import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

/** The chat screens' access to the message centre's stored messages. */
public class MsgChatManager {
    private static final MsgChatManager INSTANCE = new MsgChatManager();

    public static MsgChatManager getInstance() {
        return INSTANCE;
    }

    private MsgChatManager() {
    }

    /** Removes the message from the message centre, by its id under its tag. */
    public void deleteMsg(MsgEntity msg) {
        deleteMessage(msg);
    }

    /** As deleteMsg; false when there was no message to remove. */
    public boolean deleteMessage(MsgEntity msg) {
        if (msg == null) {
            return false;
        }
        MsgCenterManager.removeMsg(msg.msgid, msg.tag);
        return true;
    }
}
