package com.zaltatro.android.app.fanxing.live.hall;

import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallRecommendState;
import com.zaltatro.android.app.fanxing.live.hall.state.StreamController;
import com.zaltatro.android.app.fanxing.live.model.ListItemData;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.widget.FanxingStateCallback;

import java.util.ArrayList;

/**
 * The rooms of the follow tab: the live rooms of the stars the user follows, then the rooms
 * recommended after them (isRecommendData), two to a row, loaded as the live hall loads its list.
 */
public class FollowHallState extends LiveModelManager implements LiveHallRecommendState {

    private final StreamController streamController = new StreamController();

    public FollowHallState(boolean fromOut, PkStateHelper.RoomIdProvider roomIdProvider, FanxingStateCallback uiCallback) {
        super(fromOut, roomIdProvider, uiCallback);
    }

    /** The row at index: a pair of recommended rooms or of followed ones. */
    @Override
    public ListItemData getRecommendAt(int index) {
        RoomItem[] rooms = getRoomsAt(index);
        boolean recommended = rooms.length > 0 && rooms[0] != null && rooms[0].isRecommendData;
        ListItemData row = new ListItemData(recommended ? ListItemData.TYPE_RECOMMEND_PAIR : ListItemData.TYPE_ROOM_PAIR);
        row.rooms = rooms;
        row.visible = rooms.length > 0;
        return row;
    }

    @Override
    public ArrayList<RoomItem> getRecommendRooms() {
        ArrayList<RoomItem> rooms = new ArrayList<>();
        for (RoomItem room : getRooms()) {
            if (room != null && room.isRecommendData) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** The rooms whose star is in a PK now. */
    @Override
    public ArrayList<RoomItem> getPkRooms() {
        ArrayList<RoomItem> rooms = new ArrayList<>();
        for (RoomItem room : getRooms()) {
            if (room != null && room.pkMode > 0) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** How many rooms the row at index holds (0 to 2). */
    @Override
    public int getCountAt(int index) {
        return getRoomsAt(index).length;
    }

    @Override
    public StreamController getStreamController() {
        return streamController;
    }

    @Override
    public void loadData(boolean showLoading, boolean pull) {
        setListVisibility(showLoading, pull);
    }

    @Override
    public void release() {
        streamController.setEnabled(false);
        streamController.setVisible(false);
        clearRooms();
    }

    @Override
    public void reset() {
        clearRooms();
    }
}
