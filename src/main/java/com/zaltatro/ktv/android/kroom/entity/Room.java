package com.zaltatro.ktv.android.kroom.entity;

/**
 * A singing room of the room lists, as the server sends it: its name, cover, type (1 private),
 * status (1 someone sings, 0 empty), the song on the mic, how many are in it and its tags.
 */
public class Room {

    public long id;
    public String name;
    public String image;
    public int room_type;
    public int mic_type;
    public int status;
    public String song_name;
    public String singer;
    public int roomate_cnt;

    private String tag_name;
    private String tag_text;
    private String city;
    private String hot_top;
    private String total_tickets;

    public String getTag_name() {
        return tag_name;
    }

    public String getTag_text() {
        return tag_text;
    }

    public String getCity() {
        return city;
    }

    public String getHot_top() {
        return hot_top;
    }

    public String getTotal_tickets() {
        return total_tickets;
    }
}
