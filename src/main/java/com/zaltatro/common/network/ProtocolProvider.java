package com.zaltatro.common.network;

import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;

/** Hands out the hosts and headers a host's requests may go to instead (its ack entity). */
public interface ProtocolProvider {

    /** The entity for the host, or null when the host has none. */
    HostKeyProtocolEntity getAckProtocolEntity(String host);
}
