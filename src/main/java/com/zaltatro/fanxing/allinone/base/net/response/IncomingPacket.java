package com.zaltatro.fanxing.allinone.base.net.response;

import java.nio.ByteBuffer;

/**
 * Bytes read from a socket connection, with the time they arrived.
 */
public class IncomingPacket extends Envelope<ByteBuffer> {

    public IncomingPacket(ByteBuffer payload) {
        super(payload);
    }
}
