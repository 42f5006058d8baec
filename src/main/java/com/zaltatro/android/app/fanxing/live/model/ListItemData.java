package com.zaltatro.android.app.fanxing.live.model;

import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

/**
 * One row of the live hall's recommend list. type picks the row: 0 a section title, 1 the follow
 * header with the number of followed stars online, 2 the follow header when nobody followed is
 * live (shown only when visible), 3 the row that skips to the live tab, 4 and 5 a pair of room
 * cards (5 are the recommended ones).
 */
public class ListItemData {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_FOLLOW_ONLINE = 1;
    public static final int TYPE_FOLLOW_EMPTY = 2;
    public static final int TYPE_SKIP = 3;
    public static final int TYPE_ROOM_PAIR = 4;
    public static final int TYPE_RECOMMEND_PAIR = 5;

    public int type;
    public String title;
    public int onlineCount;
    public boolean visible;
    /** The one or two rooms of a pair row. */
    public RoomItem[] rooms;

    public ListItemData(int type) {
        this.type = type;
    }
}
