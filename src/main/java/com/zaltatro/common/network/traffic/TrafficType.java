package com.zaltatro.common.network.traffic;

/** The kinds of traffic the app counts apart. */
public final class TrafficType {

    /** Requests of the app's protocols. */
    public static final int TRAFFIC_PROTOCOL = 1;
    /** MV playback. */
    public static final int TRAFFIC_MV_PLAY = 2;

    private TrafficType() {
    }
}
