package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.android.app.fanxing.live.model.ListItemData;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;

/**
 * Adds recommend, PK room and per-index count accessors on top of LiveHallState.
 */
public interface LiveHallRecommendState extends LiveHallState {
    ListItemData getRecommendAt(int index);

    ArrayList<RoomItem> getRecommendRooms();

    ArrayList<RoomItem> getPkRooms();

    int getCountAt(int index);

    /**
     * Redeclared here with the same signature as in LiveHallState.
     */
    @Override
    String getTipText();

}
