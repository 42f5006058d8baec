/*
 * Base for packet decoders, giving them big-endian helpers that turn 2 or 4 raw bytes into an int.
 */
package com.zaltatro.fanxing.allinone.base.net.packet.parser;

import com.zaltatro.fanxing.allinone.base.net.packet.model.Packet;

import java.nio.ByteBuffer;

public abstract class PacketParser {

	public abstract void parse(Packet packet, ByteBuffer buffer);

	protected int readInt(byte[] intByte) {
		// Masking with 0xFF stops sign extension: {0x00,0x00,0x01,0x02} gives 258, and a first
		// byte of 0x80 or more gives a negative int.
		return ((intByte[0] & 0xFF) << 24) |
		       ((intByte[1] & 0xFF) << 16) |
		       ((intByte[2] & 0xFF) << 8) |
		       (intByte[3] & 0xFF);
	}

	protected int readShort(byte[] shortByte) {
		return ((shortByte[0] & 0xFF) << 8) |
		       (shortByte[1] & 0xFF);
	}
}
