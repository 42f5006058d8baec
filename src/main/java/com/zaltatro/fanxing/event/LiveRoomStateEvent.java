package com.zaltatro.fanxing.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

/**
 * Posted when the user enters (isInRoom true) or leaves a live room; the live tab shows its main
 * page once the user is out of a room.
 */
public class LiveRoomStateEvent implements BaseEvent {

    public final boolean isInRoom;

    public LiveRoomStateEvent(boolean isInRoom) {
        this.isInRoom = isInRoom;
    }
}
