/*
 * Chat list entry that holds a ChatMsgEntity and has item type 2. The one-argument constructor
 * stamps it with the current time; the two-argument one uses the given timestamp.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;

public class ChatSystemItem extends BaseMsgItem<ChatMsgEntity> {

    public ChatSystemItem(ChatMsgEntity data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public ChatSystemItem(long timestamp, ChatMsgEntity data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        return 2;
    }

}
