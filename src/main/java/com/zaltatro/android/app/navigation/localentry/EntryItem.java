package com.zaltatro.android.app.navigation.localentry;

/** One item a local entry rotates through: a room or group, its picture and its texts. */
public class EntryItem {
    public long roomId;
    public String imageUrl;
    public String title;
    public String subtitle;
    /** What the item was made from (a followed singer's room); the entry reads it on a tap. */
    public Object data;
    /** An official singer's room, marked beside the title. */
    public boolean official;
    /** The mark shown beside the title; 0 none. */
    public int iconRes;
}
