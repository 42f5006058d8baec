package com.zaltatro.android.app.fanxing.classify.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a category's room list (read by Gson): its rooms, and pcFromIndex, the row the next
 * page starts from.
 */
public class SGroupRoomList implements Serializable {
    public int pcFromIndex;
    private List<Room> roomInfoList;

    public List<Room> getRoomInfoList() {
        return roomInfoList;
    }
}
