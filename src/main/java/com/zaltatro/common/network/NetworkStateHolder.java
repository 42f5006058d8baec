package com.zaltatro.common.network;

/** Keeps the last network state that a check saw (one of NetworkUtils' TYPE_ values). */
public final class NetworkStateHolder {

    private static final NetworkStateHolder INSTANCE = new NetworkStateHolder();

    private volatile int networkState;

    private NetworkStateHolder() {
    }

    public static NetworkStateHolder getInstance() {
        return INSTANCE;
    }

    public void setNetworkState(int state) {
        networkState = state;
    }
}
