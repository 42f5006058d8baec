/*
 * Holds a decoded network packet's type, version and payload. The PacketParser given to the
 * constructor fills these in by parsing the buffer straight away.
 */
package com.zaltatro.fanxing.allinone.base.net.packet.model;

import com.zaltatro.fanxing.allinone.base.net.packet.parser.PacketParser;

import java.nio.ByteBuffer;

public class Packet {

	private int type;

	private int version = 1;

	private byte[] payload;

	private PacketParser parser;

	public Packet(ByteBuffer buffer, PacketParser parser) throws IllegalArgumentException {
		this.parser = parser;
		this.parse(buffer);
	}

	public void setType(int t) {
		type = t;
	}

	public void setVersion(int v) {
		version = v;
	}

	public void setPayload(byte[] p) {
		payload = p;
	}

	private void parse(ByteBuffer buffer) throws IllegalArgumentException {
		// With a null parser the packet keeps type 0, version 1 and a null payload. Exceptions
		// thrown by the parser propagate out of the constructor.
		if (null != parser) {
			parser.parse(this, buffer);
		}
	}
}
