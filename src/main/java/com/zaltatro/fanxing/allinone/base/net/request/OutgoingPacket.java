package com.zaltatro.fanxing.allinone.base.net.request;

import java.nio.ByteBuffer;

/**
 * A request whose body is already the bytes to write: encode hands them on from the start of the
 * buffer.
 */
public class OutgoingPacket extends Request2<ByteBuffer> {

    public OutgoingPacket(ByteBuffer body) {
        super(body);
    }

    @Override
    public ByteBuffer encode() {
        ByteBuffer body = getBody();
        if (body == null) {
            return null;
        }
        ByteBuffer out = body.duplicate();
        out.rewind();
        return out;
    }
}
