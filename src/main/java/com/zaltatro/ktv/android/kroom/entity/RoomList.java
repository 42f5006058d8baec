package com.zaltatro.ktv.android.kroom.entity;

import java.util.List;

/**
 * One page of a room list as the server sends it, with the list's total size.
 */
public class RoomList {

    private List<Room> room_list;
    private int total_num;

    public List<Room> getRoom_list() {
        return room_list;
    }

    /** How many rooms the whole list holds, over all pages. */
    public int getTotal_num() {
        return total_num;
    }
}
