package com.zaltatro.ktv.android.protocol.common;

/** Where a sing-service request failed: the network, the server (an error answer) or the client (an answer it can't read). */
public enum ProtocolError {
    network, server, client
}
