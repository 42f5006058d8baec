package com.zaltatro.common.network;

/**
 * How one request of the network layer is sent: its timeouts, which a request type overrides, and
 * the listener that hears of each value and attempt.
 */
public class NetConfig {

    /** Hears a request's result value and the outcome of each address tried. */
    public interface Listener {
        void onValueSet(String value);

        void onValueUpdate(String value);

        String getValue(String name);

        void onEvent(String url, boolean isSuccess);
    }

    public int getConnectTimeout() {
        return NetworkConfig.middleTimeout;
    }

    public int getReadTimeout() {
        return NetworkConfig.longTimeout;
    }
}
