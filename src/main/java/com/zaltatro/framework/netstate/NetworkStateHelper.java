package com.zaltatro.framework.netstate;

/** Helpers of the connectivity watch (NetworkStateManager). */
public class NetworkStateHelper {

    /** Stops everything that waits on the manager for the network; a null manager was never used. */
    public static void unregister(NetworkStateManager manager) {
        if (manager != null) {
            manager.removeAllListeners();
        }
    }
}
