package com.zaltatro.common.network;

import com.zaltatro.common.utils.NetworkUtils;

import java.util.Observable;

/**
 * The app's last known network state (a NetworkUtils.TYPE_ value). Observers hear of each change
 * as an Event of type {@link Event#TYPE_NETWORK_STATE} whose value is the new state.
 */
public class NetworkManager2 extends Observable {

    private static final NetworkManager2 INSTANCE = new NetworkManager2();

    private volatile int networkState = NetworkUtils.TYPE_NONE;

    public static NetworkManager2 getInstance() {
        return INSTANCE;
    }

    public void setNetworkState(int state) {
        if (state == networkState) {
            return;
        }
        networkState = state;
        setChanged();
        notifyObservers(new Event(Event.TYPE_NETWORK_STATE, state));
    }

    public boolean isNetworkAvailable() {
        return networkState != NetworkUtils.TYPE_NONE;
    }

    /** A change that observers are told of: its type and new value. */
    public static class Event {
        public static final int TYPE_NETWORK_STATE = 1;

        private final int type;
        private final Object value;

        public Event(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }
}
