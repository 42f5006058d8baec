package com.zaltatro.common.network.event;

/** Posted when the network comes or goes: state 0 none, 1 connected. */
public class NetworkStateEvent {

    private final int state;

    public NetworkStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
