package com.zaltatro.fanxing.pro.net;

/** Where a live-service request failed: the network, the server, its protocol, the client or the business rules. */
public enum ErrorType {
    network, server, protocol, client, business
}
