package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.android.app.fanxing.live.model.ListItemData;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.List;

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

    /** Whether the list may play its rooms' preview stream. */
    StreamController getStreamController();

    /** Loads the list: showLoading shows the loading view, pull is a pull-to-refresh. */
    void loadData(boolean showLoading, boolean pull);

    /** The page goes: the list drops its rooms and stops playing. */
    void release();

    /** The user changed: the list drops its rooms, to load anew. */
    void reset();

    /** The rooms the list shows now (the same list as getRooms). */
    default List<RoomItem> getShowItems() {
        return getRooms();
    }

    /** The position of the room with this id among the rooms shown, or -1 when it is not there. */
    default int indexOfRoom(int roomId) {
        List<RoomItem> rooms = getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            RoomItem room = rooms.get(i);
            if (room != null && room.roomId == roomId) {
                return i;
            }
        }
        return -1;
    }

}
