package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;

/**
 * 邀请消息
 * Holds the invite's chat message: a ChatInviteInfo when the list builds it, the stored
 * ChatMsgEntity when the chat table is read back.
 */
public class InviteItem extends BaseMsgItem<ChatMsgEntity> {

    /**
     * Stamped with the current time. Use the other constructor to keep a known timestamp.
     */
    public InviteItem(ChatMsgEntity data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public InviteItem(long timestamp, ChatMsgEntity data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        // Returns 6, which no other shown subclass returns.
        return 6;
    }
}
