package com.zaltatro.fanxing.allinone.base.net.socket.address;

/**
 * A host and port to connect to, how many times to try it, and the wait in milliseconds between
 * two tries.
 */
public class Address {
    private final String host;
    private final int port;
    private final int intervalMs;
    private int retryCount = 1;

    public Address(String host, int port, int intervalMs) {
        this.host = host;
        this.port = port;
        this.intervalMs = intervalMs;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getInterval() {
        return intervalMs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
