/*
 * Text message entry of the chat list that wraps a ChatMsgEntity and reports item type 4. Without
 * an explicit timestamp, it is stamped with the current wall-clock time.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;

/**
 * 文字消息
 */
public class ChatTextItem extends BaseMsgItem<ChatMsgEntity> {

    public ChatTextItem(ChatMsgEntity data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public ChatTextItem(long timestamp, ChatMsgEntity data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        return 4;
    }

}
