/*
 * Decodes the newer framing into a Packet: a two-byte big-endian magic, two skipped bytes and a
 * version byte. For versions other than 0 and 2 these are followed by a variable-header length,
 * the type, the payload length, any extra header bytes and the payload. Each read advances the
 * buffer's position, and malformed headers raise IllegalArgumentException.
 */
package com.zaltatro.fanxing.allinone.base.net.packet.parser;

import com.zaltatro.fanxing.allinone.base.net.packet.model.Packet;

import java.nio.ByteBuffer;

public class VersionedPacketParser extends PacketParser {

	private static final int MAGIC = 0x4EA1;

	@Override
	public void parse(Packet packet, ByteBuffer buffer) {
		if (null == packet || null == buffer) return;

		// Needs an array-backed buffer; the size check counts the whole backing array.
		byte[] readHead = buffer.array();

		if (readHead.length < 5) {
			throw new IllegalArgumentException("readContent error, total count less than 4");
		}
		byte[] byteOne = new byte[1];
		byte[] byteTwo = new byte[2];

		buffer.get(byteTwo);
		int magic = readShort(byteTwo);
		if (magic != MAGIC) {
			throw new IllegalArgumentException("readContent error, MAGIC not equals, current is:" + magic);
		}

		buffer.get(byteTwo);// skip two bytes

		buffer.get(byteOne);//version
		int version = byteOne[0];
		packet.setVersion(version);
		// versions 0 and 2 carry no body
		if (version == 0 || version == 2) {
			return;
		}

		byte[] byteFour = new byte[4];
		buffer.get(byteTwo);//VariableHeaderLength
		int variableHeaderLength = readShort(byteTwo);
		// variable header holds at least type (4) + payload length (4)
		if (variableHeaderLength < 8) {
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

		// The 8 counted bytes are the type and the payload length, so a length of 12, for example,
		// skips 4 bytes before the payload.
		if (variableHeaderLength > 8) {
			byte[] variateByte = new byte[variableHeaderLength - 8];
			buffer.get(variateByte);
		}

		// Bounds the payload by the bytes left in the buffer; any trailing bytes after the payload
		// are left unread.
		if (playloadLength > buffer.remaining()) {
			throw new IllegalArgumentException("readContent error, playloadLength is too long, current is:" + playloadLength);
		}

		byte[] playload = new byte[playloadLength];
		buffer.get(playload);
		packet.setPayload(playload);
	}
}
