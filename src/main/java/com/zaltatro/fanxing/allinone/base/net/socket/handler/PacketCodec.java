package com.zaltatro.fanxing.allinone.base.net.socket.handler;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;

/**
 * Turns requests into the bytes a connection writes, and the bytes it reads into packets. A
 * connection makes its own codec from the class given in its ConnectionConfig.
 */
public interface PacketCodec {

    byte[] encode(Request2 request);

    /**
     * Called with each block read from the socket; returns the packet it completes, or null.
     */
    IncomingPacket decode(byte[] data, int length);
}
