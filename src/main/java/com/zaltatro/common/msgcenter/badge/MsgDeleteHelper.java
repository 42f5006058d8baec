package com.zaltatro.common.msgcenter.badge;

import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgStore;

/**
 * Removes a conversation's message from the user's stored messages after the user deleted it.
 * When the server already took the delete, the conversation is cleared outright; when it did not,
 * the message is only marked deleted, so the row is kept for a later delete on the server.
 */
public class MsgDeleteHelper {

    private MsgDeleteHelper() {
    }

    /** @param serverPending the server has not taken the delete yet */
    public static boolean deleteMsg(long myuid, MsgEntity entity, boolean serverPending) {
        if (entity == null) {
            return false;
        }
        if (serverPending) {
            return MsgStore.deleteMsgById(entity.tag, entity.msgid);
        }
        return MsgStore.deleteMsgsByTags(myuid, new String[]{entity.tag}, true, false) > 0;
    }
}
