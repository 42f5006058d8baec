/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.managers.status;

/** Kind of the active connection, with the SDK's connection codes (1 wifi, 2/3/4 mobile generations, 7 for 5G). */
public enum NetworkType {
    UNKNOWN(0), WIFI(1), NET_2G(2), NET_3G(3), NET_4G(4), NET_5G(7);

    private final int connValue;

    NetworkType(int connValue) {
        this.connValue = connValue;
    }

    public int getConnValue() {
        return connValue;
    }
}
