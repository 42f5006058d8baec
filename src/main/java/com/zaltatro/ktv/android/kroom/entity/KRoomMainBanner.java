package com.zaltatro.ktv.android.kroom.entity;

/**
 * A banner of the singing rooms' main page: its picture and where a click leads. link_type 1
 * enters the room link_id, link_type 2 opens the web page link.
 */
public class KRoomMainBanner {

    public String image;
    public int link_type;
    public long link_id;
    public String link;
}
