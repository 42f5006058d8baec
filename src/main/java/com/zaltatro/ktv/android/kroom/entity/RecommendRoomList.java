package com.zaltatro.ktv.android.kroom.entity;

import java.util.List;

/**
 * One page of the recommended card rooms as the server sends it.
 */
public class RecommendRoomList {

    public List<CardRoom> room_list;
}
