package com.zaltatro.fanxing.util;

/** Whether the signed-in user is in the follow feature's rollout, as the live tab last learned. */
public class NetworkStateUtil {

    private static volatile boolean gray;

    public static void setGray(boolean isGray) {
        gray = isGray;
    }

    public static boolean isGray() {
        return gray;
    }
}
