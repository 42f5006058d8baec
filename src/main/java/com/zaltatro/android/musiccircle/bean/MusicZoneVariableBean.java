package com.zaltatro.android.musiccircle.bean;

/** What changes on a music zone item as users act on it: whether the user collected it, and how many did. */
public class MusicZoneVariableBean {
    public int is_collect;
    public int collect_num;
    /** The users who played the item, as far as the item carries them. */
    public java.util.ArrayList<MusicZoneUserBean> play_list;
}
