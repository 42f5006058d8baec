package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/** A set of songs shown at the top of a feed: its title, its "more" text and page, and its dynamics. */
public class MusicSetEntity {
    public String title;
    public String extMsg;
    public String url;
    public ArrayList<DynamicEntity> list;
}
