package com.zaltatro.common.network.protocol;

/**
 * The class the network layer is told to handle its HTTP protocol with (NetworkSync names it).
 * This build's HTTP requests go through NetworkManager, so it adds nothing of its own.
 */
public class HttpProtocolHandler {
}
