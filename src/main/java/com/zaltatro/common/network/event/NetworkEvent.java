package com.zaltatro.common.network.event;

/** Posted when the kind of network changes, so that lists showing network state redraw. */
public class NetworkEvent {
}
