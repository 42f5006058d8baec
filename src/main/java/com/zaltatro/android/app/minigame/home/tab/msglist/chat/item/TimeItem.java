/*
 * Chat list entry of item type 3 whose payload is a Long. Its own timestamp defaults to the
 * creation time.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

/**
 * 时间消息
 */
public class TimeItem extends BaseMsgItem<Long> {

    public TimeItem(Long data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public TimeItem(long timestamp, Long data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
