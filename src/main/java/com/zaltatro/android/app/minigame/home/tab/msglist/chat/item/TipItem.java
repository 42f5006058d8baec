/*
 * Chat list entry of item type 5 that carries a plain string payload and is timestamped at
 * creation unless a timestamp is given.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

public class TipItem extends BaseMsgItem<String> {

    public TipItem(String data) {
        super(data);
        setTimestamp(System.currentTimeMillis());
    }

    public TipItem(long timestamp, String data) {
        super(data);
        setTimestamp(timestamp);
    }

    @Override
    public int getItemType() {
        return 5;
    }
}
