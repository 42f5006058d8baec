package com.zaltatro.common.network.d;

/** One request of the network layer, as its retry handlers and statistics see it: where it goes. */
public interface NetRequest {

    String getUrl();
}
