package com.zaltatro.ktv.android.kroom.entity;

import java.util.List;

/**
 * One page of a room list as the server sends it.
 */
public class RoomList {

    private List<Room> room_list;

    public List<Room> getRoom_list() {
        return room_list;
    }
}
