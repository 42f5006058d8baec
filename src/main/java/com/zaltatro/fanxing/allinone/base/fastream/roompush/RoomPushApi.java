/*
 * Declares the room push contract. It covers registering, attaching listeners, scheduling the push
 * connection to start or close, queuing rooms to request and recording recent rooms. It also
 * exposes reads of cached room and stream state, request times and a status string.
 */
package com.zaltatro.fanxing.allinone.base.fastream.roompush;

import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

public interface RoomPushApi {

    void setRoomListener(RoomListener roomListener);

    void setConnectionCallback(ConnectionCallback connectionCallback);

    void registerRoomPush();

    void setAutoConnect(boolean autoConnect) ;

    void scheduleTcpStart(long delayMills);

    void scheduleTcpClose();

    void fetchHomeRooms();

    /**
     * Empties the home room list that fetchHomeRooms sends, before a screen records its visible rooms again.
     */
    void clearHomeRooms();

    void addPendingRoom(long roomId) ;

    void recordRecentRoom(long roomId);

    void clearStreamCache();

    StreamInfo2 getStream(long roomId);

    void recordRequestTime(long roomId);

    long getRequestTime(long roomId);

    long getRoomIdleTime(long roomId);

    RoomState getRoom(long roomId);

    String getStatus();


    /**
     * A pair of callbacks for pushed data; each gets the room id together with the room state or
     * stream it concerns.
     */
    interface RoomListener {

        void onRoomUpdated(long roomId, RoomState room);

        void onStreamUpdated(long roomId, StreamInfo2 stream);
    }

    interface ConnectionCallback {

        void onConnectionResult(boolean enable);
    }
}
