package com.zaltatro.common.msgcenter.badge;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.msgcenter.model.MsgListChangedEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.msgcenter.protocol.TagDeleteProtocol;

import de.greenrobot.event.EventBus;

/**
 * Empties a chat: the conversation's messages up to msgId are read, the server drops them
 * (withServer) and the stored ones go: cleared outright once the server took it, else marked
 * deleted so that a later delete can reach the server. With notify the message lists and the
 * unread badge are told. Blocks: call it off the main thread.
 */
public class ChatMsgCleaner {
    private static final ChatMsgCleaner INSTANCE = new ChatMsgCleaner();

    public static ChatMsgCleaner getInstance() {
        return INSTANCE;
    }

    private ChatMsgCleaner() {
    }

    /** True when stored messages of tag went. */
    public boolean clearMessages(Context context, String tag, long msgId, boolean withServer, boolean notify) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        long myuid = UserPrefs.getValidUserId();
        MsgCenterManager.markRead(tag);
        boolean serverDone = false;
        if (withServer) {
            TagDeleteProtocol.DeleteResult result = TagDeleteProtocol.deleteTag(tag, msgId);
            serverDone = result != null && result.status == 1;
        }
        boolean cleared = serverDone || !withServer
                ? MsgStore.deleteByTag(tag, myuid)
                : MsgStore.deleteAllByTag(tag);
        if (notify) {
            EventBus.getDefault().post(new UnreadEvent(true));
            EventBus.getDefault().post(new MsgListChangedEvent());
        }
        return cleared;
    }
}
