package com.zaltatro.fanxing.allinone.base.net.socket.handler;

import com.zaltatro.fanxing.allinone.base.net.response.Envelope;
import com.zaltatro.fanxing.allinone.base.net.socket.connection.Connection;

/**
 * Receives a connection's events on its reading thread. The default bodies do nothing.
 */
public abstract class SocketPacketHandler {

    public void onConnected(Connection connection) {
    }

    /**
     * A whole pass over the addresses failed, or an open connection broke.
     */
    public void onConnectError(Connection connection, Exception e) {
    }

    public void onPacketReceived(Connection connection, Envelope envelope) {
    }
}
