package com.zaltatro.common.network.event;

/**
 * Posted on the EventBus when the device's connection changes, so that pages whose rows depend on
 * the network (playable or not, quality marks) redraw them.
 */
public class NetworkChangeEvent {

    public final boolean mobileConnected;
    public final boolean wifiConnected;

    public NetworkChangeEvent(boolean mobileConnected, boolean wifiConnected) {
        this.mobileConnected = mobileConnected;
        this.wifiConnected = wifiConnected;
    }

    public boolean isConnected() {
        return mobileConnected || wifiConnected;
    }
}
