/*
 * Envelope over a Packet whose getPayload goes through getPacket, which throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package com.zaltatro.fanxing.allinone.base.net.response;

import com.zaltatro.fanxing.allinone.base.net.packet.model.Packet;

public class PacketEnvelope extends Envelope {

    @Override
    public Object getPayload() {
        return getPacket();
    }

    public PacketEnvelope(Packet packet) {
        super(packet);
    }

    public Packet getPacket() {
        throw new UnsupportedOperationException("Could not get origin message");
    }
}
