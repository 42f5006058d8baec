package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;

/**
 * Keeps what the chat pages learn of the relation to the user they talk to, in the message
 * centre's relation records (one per user).
 */
public class MsgHelper {

    private MsgHelper() {
    }

    /** Stores the relation, replacing the earlier record of the same user. */
    public static void saveRelation(RelationshipEntity relation) {
        if (relation == null) {
            return;
        }
        StrangerMsgHelper.addStranger(relation);
    }
}
