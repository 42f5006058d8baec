/*
 * Holds static room-list state: a set of room ids for lookups, a live flag and the last index.
 * reset empties the set, turns the flag off and sets the index to -1.
 */
package com.zaltatro.fanxing.main.state;

import java.util.Set;

public class RoomListState {
    private static Set<Integer> roomIds;
    private static boolean liveFlag;
    private static int lastIndex;

    public static boolean containsRoom(int roomId) {
        // With no set, every room id counts as absent.
        return roomIds != null && roomIds.contains(roomId);
    }


    public static boolean getLiveFlag() {
        return liveFlag;
    }

    public static void setLiveFlag(boolean liveFlag) {
        RoomListState.liveFlag = liveFlag;
    }

    public static int getLastIndex() {
        return lastIndex;
    }

    public static void setLastIndex(int lastIndex) {
        RoomListState.lastIndex = lastIndex;
    }

    public static void reset() {
        if (roomIds != null) {
            roomIds.clear();
        }

        liveFlag = false;
        lastIndex = -1;
    }
}
