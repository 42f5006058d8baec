package com.zaltatro.common.msgcenter.db;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.follow.MsgStore;

/** The stored messages as an open chat page updates them. */
public class MsgDao {

    /**
     * A message of tag (sent by uid; fakeId its local id when this user sent it) came in while its
     * chat is on screen: the signed-in user's conversation of tag counts as read to its newest message.
     */
    public static boolean updateReadState(String tag, long uid, long fakeId) {
        return MsgStore.markTagRead(UserPrefs.getUserId(), tag);
    }
}
