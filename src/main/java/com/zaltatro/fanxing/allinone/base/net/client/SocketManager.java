package com.zaltatro.fanxing.allinone.base.net.client;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;
import com.zaltatro.fanxing.allinone.base.net.socket.RequestTag;
import com.zaltatro.fanxing.allinone.base.net.socket.config.ConnectionConfig;
import com.zaltatro.fanxing.allinone.base.net.socket.connection.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one socket connection per RequestTag. connect replaces the tag's connection, disconnect
 * closes it, and send writes to it while it is open.
 */
public class SocketManager {
    private static volatile SocketManager instance;

    private final Map<RequestTag, Connection> connections = new HashMap<>();

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public void connect(RequestTag tag, ConnectionConfig config) {
        Connection connection = new Connection(tag, config);
        Connection old;
        synchronized (connections) {
            old = connections.put(tag, connection);
        }
        if (old != null) {
            old.close();
        }
        connection.open();
    }

    public void disconnect(RequestTag tag) {
        Connection old;
        synchronized (connections) {
            old = connections.remove(tag);
        }
        if (old != null) {
            old.close();
        }
    }

    /**
     * False when the tag has no open connection or the write failed.
     */
    public boolean send(RequestTag tag, Request2 request) {
        Connection connection;
        synchronized (connections) {
            connection = connections.get(tag);
        }
        return connection != null && connection.send(request);
    }
}
