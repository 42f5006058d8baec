package com.zaltatro.framework.netstate;

/** Told by NetworkStateManager when the device's connection comes or goes. */
public interface NetworkStateListener {
    void onNetworkStateChanged(boolean connected);
}
