package com.zaltatro.fanxing.fxstream.adapter.socket.handler;

import com.zaltatro.fanxing.allinone.base.net.request.Request2;
import com.zaltatro.fanxing.allinone.base.net.response.IncomingPacket;
import com.zaltatro.fanxing.allinone.base.net.socket.handler.PacketCodec;

import java.nio.ByteBuffer;

/**
 * Codec of the stream-state socket: a request goes out as the bytes it encodes to, and each block
 * read comes in as one packet whose payload starts with the message's first byte.
 */
public class SocketHandler implements PacketCodec {

    @Override
    public byte[] encode(Request2 request) {
        ByteBuffer buffer = request.encode();
        if (buffer == null) {
            return null;
        }
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    @Override
    public IncomingPacket decode(byte[] data, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return new IncomingPacket(ByteBuffer.wrap(copy));
    }
}
