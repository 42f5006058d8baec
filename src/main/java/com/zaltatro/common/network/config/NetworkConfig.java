package com.zaltatro.common.network.config;

/**
 * The request settings that hold for the whole process: the id of the mini app whose pages are
 * open, which the mini app's own requests go out under.
 */
public final class NetworkConfig {

    private static volatile String pid;

    private NetworkConfig() {
    }

    public static void setPid(String currentPid) {
        pid = currentPid;
    }

    public static String getPid() {
        return pid;
    }
}
