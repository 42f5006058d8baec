/*
 * Gift message entry of the chat list that wraps a GiftMsgHandler.GiftMsgEntity and has item type
 * 7. The single-argument constructor stamps it with System.currentTimeMillis at creation.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;

/**
 * 礼物消息
 */
public class GiftItem extends BaseMsgItem<GiftMsgHandler.GiftMsgEntity> {

    public GiftItem(GiftMsgHandler.GiftMsgEntity data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public GiftItem(long timestamp, GiftMsgHandler.GiftMsgEntity data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
