package com.zaltatro.framework.service.ipc.client.traffic;

import com.zaltatro.framework.service.ipc.module.traffic.TrafficIpc;

/** The pages' calls on the traffic counts (TrafficIpc) by kind (TrafficType). */
public final class TrafficManager {

    private TrafficManager() {
    }

    /** Adds the bytes moved to the kind's count; a negative value starts the kind's count again. */
    public static void setTraffic(int type, long bytes) {
        if (bytes < 0) {
            TrafficIpc.clear(type);
        } else {
            TrafficIpc.add(type, bytes);
        }
    }
}
