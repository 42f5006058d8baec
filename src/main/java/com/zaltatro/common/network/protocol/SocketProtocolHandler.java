package com.zaltatro.common.network.protocol;

/**
 * The class the network layer is told to handle its socket protocol with (NetworkSync names it).
 * This build sends no requests over its own sockets, so it adds nothing of its own.
 */
public class SocketProtocolHandler {
}
