package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatInviteInfo;

/**
 * 邀请消息
 */
public class InviteItem extends BaseMsgItem<ChatInviteInfo> {

    /**
     * Stamped with the current time. Use the other constructor to keep a known timestamp.
     */
    public InviteItem(ChatInviteInfo data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public InviteItem(long timestamp, ChatInviteInfo data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        // Returns 6, which no other shown subclass returns.
        return 6;
    }
}
