package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

/**
 * Follows the rooms a live hall list shows on screen, so that their live state (a PK going on,
 * say) is fetched for the rooms the user sees and refreshed while they stay visible.
 */
public interface RoomPagerApi {

    /** The rooms of one row were bound to views. */
    void onRoomsBound(RoomItem... rooms);

    /** The two rooms of a two-column row were bound. */
    void bindPair(RoomItem left, RoomItem right);

    /** The rooms of a row were bound. */
    void bindRooms(RoomItem[] rooms);

    /** Fetches the state of the rooms followed again. */
    void refresh();
}
