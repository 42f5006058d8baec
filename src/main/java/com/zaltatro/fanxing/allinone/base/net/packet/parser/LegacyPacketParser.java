/*
 * Decodes the older framing into a Packet: one magic byte, two skipped bytes and a version byte.
 * For versions other than 0 and 2 these are followed by a big-endian variable-header length, the
 * type, the payload length and the payload. Bytes are read in order from the buffer's current
 * position, and a buffer that runs short fails with ByteBuffer's underflow exception.
 */
package com.zaltatro.fanxing.allinone.base.net.packet.parser;

import com.zaltatro.fanxing.allinone.base.net.packet.model.Packet;

import java.nio.ByteBuffer;

public class LegacyPacketParser extends PacketParser {

	private static final int MAGIC = 0x64;

	@Override
	public void parse(Packet packet, ByteBuffer buffer) {
		if (null == packet || null == buffer) return;

		// Needs an array-backed buffer; the size check counts the whole backing array.
		byte[] h1 = buffer.array();

		if (h1.length < 4) {
			throw new IllegalArgumentException("readContent error, total count less than 4");
		}
		byte[] byteOne = new byte[1];
		byte[] byteTwo = new byte[2];

		buffer.get(byteOne);
		if (byteOne[0] != MAGIC) {
			throw new IllegalArgumentException("readContent error, MAGIC not equals, current is:" + byteOne[0]);
		}

		buffer.get(byteTwo);// skip two bytes

		buffer.get(byteOne);//version
		// The byte is signed, so values above 0x7F become negative versions and continue on the
		// body path.
		int version = byteOne[0];
		packet.setVersion(version);
		// versions 0 and 2 carry no body
		if (version == 0 || version == 2) {
			return;
		}

		byte[] byteFour = new byte[4];
		buffer.get(byteTwo);//VariableHeaderLength
		int variableHeaderLength = readShort(byteTwo);
		// variable header holds at least type (4) + payload length (4) + 1 + 2 bytes
		if (variableHeaderLength < 11) {
			throw new IllegalArgumentException("readContent error, variableHeaderLength is too short, current is:" + variableHeaderLength);
		}

		buffer.get(byteFour);
		int type = readInt(byteFour);
		packet.setType(type);

		buffer.get(byteFour);//PayloadLength
		int playloadLength = readInt(byteFour);
		if (playloadLength <= 0) {
			throw new IllegalArgumentException("readContent error, playloadLength is too short, current is:" + playloadLength);
		}

		// skip the remaining fixed header bytes (1 + 2)
		buffer.get(byteOne);
		buffer.get(byteTwo);

		// skip whatever is left of the variable header
		if (variableHeaderLength > 11) {
			// Example: a length of 15 skips 4 bytes here, which leaves the buffer at the payload.
			byte[] variateByte = new byte[variableHeaderLength - 11];
			buffer.get(variateByte);
		}

		// Checked before allocation, so a length larger than the bytes left fails with
		// IllegalArgumentException rather than an underflow.
		if (playloadLength > buffer.remaining()) {
			throw new IllegalArgumentException("readContent error, playloadLength is too long, current is:" + playloadLength);
		}

		byte[] playload = new byte[playloadLength];
		buffer.get(playload);
		packet.setPayload(playload);
	}
}
