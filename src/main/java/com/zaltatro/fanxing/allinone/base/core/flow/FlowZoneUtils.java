package com.zaltatro.fanxing.allinone.base.core.flow;

/** Whether the live module logs its network flow (on in debug builds). */
public class FlowZoneUtils {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
