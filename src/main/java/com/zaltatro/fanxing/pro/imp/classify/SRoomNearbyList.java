package com.zaltatro.fanxing.pro.imp.classify;

import java.util.List;

/**
 * One page of the nearby live rooms (Gson reads it by these field names): the rooms, and
 * hasNextPage 1 while more pages follow.
 */
public class SRoomNearbyList {
    public List<RoomInfo> list;
    public int hasNextPage;
}
