/*
 * Turns stream network events into room status requests. A single room event sends one request for
 * that room id, and an id list sends one batch request. Both requests receive whatever callback
 * setCallback last stored, so events that arrive before setCallback pass a null callback.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.protocal.RoomStatusBatchProtocol;
import com.zaltatro.fanxing.fxstream.protocal.RoomStatusProtocol;

import java.util.List;

/**
 * 协议桥接
 */
public class ProtocolBridge implements StreamDataSource.NetworkListener {

    /**
     * Shared by both request paths; replaced on each setCallback call.
     */
    private StreamDataSource.NetworkListener.NetworkCallback callback;
    private Application application;

    public ProtocolBridge(Application application) {
        this.application = application;
    }

    @Override
    public void setCallback(StreamDataSource.NetworkListener.NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNetworkEvent(long roomId, int i) {
        // A new protocol object is built for every event, so no request state carries over between
        // calls.
        RoomStatusProtocol protocol = new RoomStatusProtocol(application);
        protocol.requestRoomStatus(roomId, callback);
    }

    @Override
    public void onNetworkIds(List<Integer> list) {
        RoomStatusBatchProtocol protocol = new RoomStatusBatchProtocol(application);
        protocol.requestRoomStatuses(list, callback);
    }
}
