package com.zaltatro.common.network;

/** Says which hosts the network layer may route and retry on other lines. */
public interface HostFilter {

    boolean isHostAllowed(String host);
}
