package com.zaltatro.android.netmusic.discovery.flow.state;

/**
 * An event of the feed's follow cards, posted on the EventBus: type 2 a user was followed (data
 * is the user's id, a Long), 3 the recommended-follow card shows, 4 it goes.
 */
public class ItemInfo {
    public final int type;
    public final Object data;

    public ItemInfo(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
