/*
 * Converts between little-endian byte arrays and small packet objects for a binary protocol whose
 * error codes concern rooms, sessions and users, and adds a few client-id and device helpers.
 * Multi-byte integers all go through encodeShort, encodeInt and encodeLong and their decode
 * counterparts, so every field is stored low byte first. Each decoder takes a buffer and a start
 * offset, checks a minimum length first, then moves a local cursor forward field by field. Most
 * decoders return null when a declared length runs past the buffer. The client-id helpers share
 * two static fields, a cached id and an enable switch, so their results depend on earlier calls.
 */
package com.zaltatro.common.player.syncplayer;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretAccess;

import java.io.UnsupportedEncodingException;

/**
 * 协议编解码工具类
 */
public class PacketCodec {

    /**
     * Log tag for the diagnostic logging in the list decoders; the client-id helpers log with an
     * empty tag instead.
     */
    private static final String TAG = "PartyPlayControlManager";

    // ID和两个计数值的包
    public static class IdCountPacket {
        /**
         * Filled by decodeIdCountPacket from the first 8 bytes; countA and countB come from the
         * next two 4-byte ints, 16 bytes in all.
         */
        long id = 0;
        int countA = 0;
        int countB = 0;
    }

    // Byte块数据包（含8字节ID、2字节数据长度、可选数据和8字节时间戳）
    public static class ByteBlockPacket {
        /**
         * Written by encodeByteBlockPacket as id(8), length(2), data, timestamp(8); a null data
         * array is encoded as length 0.
         */
        long id = 0;
        byte[] data = null;
        long timestamp = 0;
    }

    // 带标志的块数据包（4字节size、2字节数据长度、可选数据和flag）
    public static class FlaggedBlock {
        /**
         * Holds the leading 4-byte value as read; data stays null when the 2-byte length is zero,
         * and flag comes from the final byte.
         */
        int size = 0;
        byte[] data = null;
        boolean flag = false;
    }

    // 用户信息列表回复包
    public static class ReplyUserInfo {
        /**
         * Wire order is sessionId, typeCode, count, then ids, names, tags and an optional extraIds
         * list, which differs from the field order here.
         */
        long sessionId = 0;
        int typeCode = 0;
        int count = 0;
        /**
         * Each array stays null when its list count is zero or negative, and an array can hold
         * trailing zeros or nulls if a loop stopped early.
         */
        long[] ids = null;
        String[] names = null;
        long[] extraIds = null;
        /**
         * Entries decoded from a zero-length string stay null rather than becoming empty strings.
         */
        String[] tags;
    }

    // 整型包
    public static class IntPacket {
        int value;
    }

    // 客户端列表状态包
    public static class ClientStatusList {
        /**
         * Null when the decoded count is zero or negative; count is then reset to 0.
         */
        long[] clientIds = null;
        int count;
    }

    // 带标志的数据包（1字节enabled标志、2字节数据长度和可选数据、1字节level）
    public static class FlaggedPacket {
        /**
         * The default level of 1 only survives on objects that were not filled by
         * decodeFlaggedPacket, which always overwrites it.
         */
        boolean enabled = false;
        byte[] data = null;
        byte level = 1;
    }

    // 错误码和消息
    public static class IntString {
        int code;   //错误码
        String text; //错误消息
    }

    // ID对，编码后为16字节
    public static class IdPair {
        /**
         * Encoded as first then second, 8 bytes each, the same 16-byte layout as PairData and
         * TimestampPair.
         */
        long first = 0;
        long second = 0;
    }

    /**
     * Encoded by encodeIntTriple as three 4-byte ints in field order, 12 bytes total.
     */
    public static class IntTriple {
        int first;
        int second;
        int third;
    }


    // 以"PLAY"魔数开头的数据包
    public static class SessionInfo {
        /**
         * On the wire the four magic bytes come first, then version as a 4-byte int, unlike the
         * 2-byte version of PlayerPacket.
         */
        int version = 0;
        long id = 0;
        long timestamp = 0;
        int flags = 0;
        byte[] extra = null;
    }

    /**
     * Same 16-byte layout as IdPair; decodeTimestampPair reads it back.
     */
    public static class TimestampPair {
        long first = 0;
        long second = 0;
    }

    /**
     * Encoded as three 8-byte longs followed by count as a 4-byte int, 28 bytes total.
     */
    public static class LongTriplet {
        long first = 0;
        long second = 0;
        long third = 0;
        int count = 0;
    }

    // ID列表包：包含多个长整型ID及其对应的大小和标志
    public static class IdListPacket {
        /**
         * Parallel arrays indexed together; decodeIdListPacket allocates all three with the same
         * length, encodeIdListPacket sizes its output from ids alone.
         */
        public long[] ids = null;
        public int[] sizes = null;
        public int[] flags = null;

    }

    //客户端列表 回复
    public static class ClientListReply {
        /**
         * Decoded in the order id, intA, intB, then the id count and ids.
         */
        int intA = 0;
        int intB = 0;
        long id = 0;
        long[] ids = null;
    }

    public static class SessionList {
        /**
         * Encoded as clientId(8), count(4), then each session id as 8 bytes; a null sessionIds
         * array gives count 0.
         */
        long clientId = 0;
        long[] sessionIds = null;
    }

    // 播放器数据包（以"PATY"魔数开头）
    public static class PlayerPacket {
        /**
         * version travels as 2 bytes, so only its low 16 bits survive; payload is nested as a full
         * SessionInfo encoding.
         */
        int version = 0;
        long id = 0;
        byte[] data = null;
        SessionInfo payload = null;
    }

    // 客户端ID包
    public static class ClientIdPacket {
        /**
         * Encodes to the bare 8-byte id, the same bytes as IdPacket and ClientIdHolder produce.
         */
        long clientId = 0;
    }

    public static class IdPacket {
        /**
         * Encoded and decoded as a single 8-byte little-endian long.
         */
        long clientId = 0;
    }

    public static class SizedBlock {
        /**
         * Same layout as BlobPacket: a 4-byte value, a 2-byte length and the data.
         */
        int size = 0;
        byte[] data = null;
    }

    public static class ClientIdHolder {
        /**
         * Only encodeClientId reads this holder; the result is the 8-byte id.
         */
        long clientId = 0;
    }

    // 包含长整型ID和16位short值的对象
    public static class LongShortPacket {
        /**
         * Encoded as 8 bytes of id plus 2 bytes of shortValue, 10 bytes total.
         */
        long clientId = 0;
        short shortValue = 0;
    }

    //2个int
    public static class IntPairString {
        /**
         * Decoded as two 4-byte ints, a 2-byte length and a UTF-8 string; text stays null for
         * length 0.
         */
        int intA = 0;
        int intB = 0;
        String text = null;
    }


    // 两个长整型
    public static class PairData {
        /**
         * Same 16-byte layout as IdPair.
         */
        long first = 0;
        long second = 0;
    }

    // 4字节码和可变长数据
    public static class BlobPacket {
        /**
         * code holds the first 4 bytes; data stays null when the 2-byte length is zero.
         */
        int code = 0;
        byte[] data = null;
    }

    // 包含变长数据的包
    // 结构为：id(8)+nameLength(2)+name+timestamp(8)
    public static class TaggedPacket {
        /**
         * timestamp stays 0 when fewer than 8 bytes follow the name.
         */
        long id;
        String name;
        long timestamp;
    }


    // 包含可变长度字段的包
    // 结构为：code(4)+messageLength(2)+message+flag(1)+id(8)+nameLength(2)+name+textLength(2)+text+可选active(1)
    public static class ExtendedPacket {
        /**
         * message, name and text are read as UTF-8; active stays false when the trailing byte is
         * absent.
         */
        int code = 0;
        String message = null;
        boolean flag = false;
        long id = 0;
        String name = null;
        String text = null;
        boolean active = false;
    }

    // 结构为：id(8)+nameLength(2)+name+labelLength(2)+label+timestamp(8)
    public static class NamedPacket {
        /**
         * When the buffer ends before the timestamp, decodeNamedPacket copies id into timestamp.
         */
        long id;
        String name;
        String label;
        long timestamp;
    }

    /**
     * Layout is count(4), then every id (8 each), then sizes (4 each), then flags (4 each);
     * returns null only for a null packet.
     */
    public static byte[] encodeIdListPacket(IdListPacket packet) {
        if (packet == null) return null;

        // A null ids array gives count 0 and a 4-byte result holding just the zero count.
        int count = (packet.ids != null) ? packet.ids.length : 0;
        // Reserves 16 bytes per id: 8 for the id, 4 for its size and 4 for its flag; two ids give
        // 4 + 32 = 36 bytes.
        int totalSize = 4 + (count * 16); // 基础头部 + ID数据 + 长度数据 + 标志数据
        byte[] result = new byte[totalSize];

        // 编码头部（数据包数量）
        byte[] countBytes = encodeInt(count);
        System.arraycopy(countBytes, 0, result, 0, 4);

        int offset = 4;

        // 编码ID
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                byte[] idBytes = encodeLong(packet.ids[i]);
                System.arraycopy(idBytes, 0, result, offset, 8);
                offset += 8;
            }
        }

        // 编码数据长度
        if (count > 0 && packet.sizes != null) {
            // A sizes array shorter than ids writes only its own entries; a longer one is cut at
            // count.
            int limit = count > packet.sizes.length ? packet.sizes.length : count;

            for (int i = 0; i < limit; i++) {
                byte[] sizeBytes = encodeInt(packet.sizes[i]);
                System.arraycopy(sizeBytes, 0, result, offset, 4);
                offset += 4;
            }
        }

        // 编码标志
        if (count > 0 && packet.flags != null) {
            // Flags start wherever the sizes ended, so their position depends on how many sizes
            // were written.
            int limit = count > packet.flags.length ? packet.flags.length : count;

            for (int i = 0; i < limit; i++) {
                byte[] flagBytes = encodeInt(packet.flags[i]);
                System.arraycopy(flagBytes, 0, result, offset, 4);
                offset += 4;
            }
        }

        // Slots not written because sizes or flags were short or null remain zero bytes.
        return result;
    }

    /**
     * Reads count(4), then up to count ids, sizes and flags; returns null for a short header or an
     * id block that cannot fit.
     */
    public static IdListPacket decodeIdListPacket(byte[] data, int offset) {
        if (data == null || data.length < offset + 4) return null;

        IdListPacket packet = new IdListPacket();
        int offset1 = offset;
        int offset2 = offset1 + 4;

        // 解码头部长度
        byte[] countBytes = new byte[4];
        System.arraycopy(data, offset1, countBytes, 0, 4);
        int count = decodeInt(countBytes);

        // A zero or negative count returns an empty packet whose arrays stay null.
        if (count <= 0) return packet;
        // Only the id block is bounded here: with 40 bytes after the count, up to 5 entries pass
        // even though 5 full entries need 80 bytes.
        if (count > (data.length - offset2) / 8) return null;

        // 初始化数组
        packet.ids = new long[count];
        packet.sizes = new int[count];
        packet.flags = new int[count];

        // 解码ID数组
        if (count > 0) {
            byte[] idBytes = new byte[8];
            // Guard keeps 8 readable bytes; ids not read stay 0.
            for (int i = 0; i < count && offset2 + 7 < data.length; i++) {
                System.arraycopy(data, offset2, idBytes, 0, 8);
                offset2 += 8;
                packet.ids[i] = decodeLong(idBytes);
            }

            // 解码数据长度数组
            byte[] sizeBytes = new byte[4];
            // Stops when fewer than 4 bytes remain, so unread sizes stay 0; the flags loop below
            // behaves the same way.
            for (int i = 0; i < count && offset2 + 3 < data.length; i++) {
                System.arraycopy(data, offset2, sizeBytes, 0, 4);
                offset2 += 4;
                packet.sizes[i] = decodeInt(sizeBytes);
            }

            // 解码标志数组
            byte[] flagBytes = new byte[4];
            for (int i = 0; i < count && offset2 + 3 < data.length; i++) {
                System.arraycopy(data, offset2, flagBytes, 0, 4);
                offset2 += 4;
                packet.flags[i] = decodeInt(flagBytes);
            }
        }

        return packet;
    }


    /**
     * Compares four bytes at offset with "PATY"; false for null, a negative offset or fewer than 4
     * bytes.
     */
    public static boolean isPatMagic(byte[] data, int offset) {
        if (data == null || offset < 0 || data.length - offset < 4) return false;

        int idx = offset;
        // 检查魔术字 "PATY"
        if ((data[idx++] != 0x50) || // 'P'
                (data[idx++] != 0x41) || // 'A'
                (data[idx++] != 0x54) || // 'T'
                (data[idx++] != 0x59)) { // 'Y'
            return false;
        }
        return true;
    }

    // 编码播放器数据包
    public static byte[] encodePlayerPacket(PlayerPacket packet) {
        // Layout is "PATY"(4), version(2), id(8), dataLen(4), data, payloadLen(4), payload; only a
        // null packet gives null.
        if (packet == null) return null;

        // 编码payload（sessionInfo内容）
        byte[] payloadBytes = encodeSessionInfo(packet.payload);

        // 计算总大小
        int dataSize = packet.data == null ? 0 : packet.data.length;
        int payloadSize = payloadBytes == null ? 0 : payloadBytes.length;
        // Example: 3 data bytes and no payload give 4+2+8+4+3+4+0 = 25 bytes; a payload with no
        // extra adds 32.
        int totalSize = 4 + 2 + 8 + 4 + dataSize + 4 + payloadSize;
        byte[] result = new byte[totalSize];
        int offset = 0;

        // 编码各个字段
        byte[] versionBytes = encodeShort(packet.version);
        byte[] idBytes = encodeLong(packet.id);
        byte[] dataLenBytes = encodeInt(dataSize);
        byte[] payloadLenBytes = encodeInt(payloadSize);

        // The "PATY" magic that isPatMagic checks.
        result[0] = 0x50;
        result[1] = 0x41;
        result[2] = 0x54; // 'T'
        result[3] = 0x59; // 'Y'

        // encodeShort keeps only the low 16 bits of version.
        System.arraycopy(versionBytes, 0, result, 4, 2);
        System.arraycopy(idBytes, 0, result, 6, 8);
        System.arraycopy(dataLenBytes, 0, result, 14, 4);
        offset = 18;
        if (packet.data != null) {
            System.arraycopy(packet.data, 0, result, offset, dataSize);
            offset += dataSize;
        }
        // The payload length field is written even when it is 0.
        System.arraycopy(payloadLenBytes, 0, result, offset, 4);
        offset += 4;
        if (payloadBytes != null) {
            System.arraycopy(payloadBytes, 0, result, offset, payloadSize);
        }

        return result;
    }

    // 解码播放器数据包
    public static PlayerPacket decodePlayerPacket(byte[] data, int offset) {
        // Needs at least magic, version, id and data length, 18 bytes from offset.
        if (data == null || data.length < offset + 4 + 2 + 8 + 4) return null;

        PlayerPacket packet = new PlayerPacket();
        int dataLen = 0;
        int payloadLen = 0;
        // The magic is skipped without comparison; isPatMagic is the method that checks it.
        int offset1 = offset + 4; // 跳过"PATY"魔数
        int offset2 = offset1;

        // 解码版本号
        byte[] versionBytes = new byte[2];
        System.arraycopy(data, offset2, versionBytes, 0, 2);
        offset2 += 2;
        // decodeShort gives 0 to 65535, so version is never negative here.
        packet.version = decodeShort(versionBytes);

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset2, idBytes, 0, 8);
        offset2 += 8;
        packet.id = decodeLong(idBytes);

        // 解码数据长度
        byte[] dataLenBytes = new byte[4];
        System.arraycopy(data, offset2, dataLenBytes, 0, 4);
        offset2 += 4;
        dataLen = decodeInt(dataLenBytes);
        // Reserves room for the data and the 4-byte payload length: with 30 bytes left after the
        // length field, dataLen 26 passes and 27 fails.
        if (dataLen > data.length - offset2 - 4) return null;

        // 解码数据
        if (dataLen > 0) {
            packet.data = new byte[dataLen];
            System.arraycopy(data, offset2, packet.data, 0, dataLen);
            offset2 += dataLen;
        }

        // 解码payload长度并解析

        byte[] payloadLenBytes = new byte[4];
        System.arraycopy(data, offset2, payloadLenBytes, 0, 4);
        offset2 += 4;
        payloadLen = decodeInt(payloadLenBytes);

        // payloadLen is only a gate; the payload bounds come from decodeSessionInfo's own checks.
        if (payloadLen > 0) {
            // decodeSessionInfo returns null on short input, leaving payload null while the rest
            // of the packet is still returned.
            packet.payload = decodeSessionInfo(data, offset2);
        }

        return packet;
    }

    // 编码sessionInfo
    public static byte[] encodeSessionInfo(SessionInfo sessionInfo) {
        // Layout is magic(4), version(4), id(8), timestamp(8), flags(4), extraLen(4), extra; null
        // input gives null.
        if (sessionInfo == null) return null;

        // 计算总大小
        int extraLen = sessionInfo.extra == null ? 0 : sessionInfo.extra.length;
        // Fixed part is 32 bytes, so an extra of 10 bytes gives 42.
        int totalSize = 4 + 4 + 8 + 8 + 4 + 4 + extraLen;
        byte[] result = new byte[totalSize];

        // 编码各个字段
        byte[] versionBytes = encodeInt(sessionInfo.version);
        byte[] idBytes = encodeLong(sessionInfo.id);
        byte[] timestampBytes = encodeLong(sessionInfo.timestamp);
        byte[] flagsBytes = encodeInt(sessionInfo.flags);
        byte[] extraLenBytes = encodeInt(extraLen);

        // The four tag bytes that decodeSessionInfo skips as the "PLAY" magic.
        result[0] = 0x50;
        result[1] = 0x4c;
        result[2] = 0x41; // 'A'
        result[3] = 0x59; // 'Y'
        int offset = 4;

        System.arraycopy(versionBytes, 0, result, offset, 4);
        offset += 4;

        System.arraycopy(idBytes, 0, result, offset, 8);
        offset += 8;

        System.arraycopy(timestampBytes, 0, result, offset, 8);
        offset += 8;

        System.arraycopy(flagsBytes, 0, result, offset, 4);
        offset += 4;

        System.arraycopy(extraLenBytes, 0, result, offset, 4);
        offset += 4;

        if (sessionInfo.extra != null) {
            System.arraycopy(sessionInfo.extra, 0, result, offset, extraLen);
        }

        return result;
    }

    // 解码sessionInfo from 包
    public static SessionInfo decodeSessionInfo(byte[] data, int offset) {
        // Needs the 32-byte fixed part from offset, magic included.
        if (data == null || data.length < offset + 4 + 4 + 8 + 8 + 4 + 4) return null;

        SessionInfo sessionInfo = new SessionInfo();
        // The magic bytes are skipped, not compared.
        int offset1 = offset + 4; // 跳过"PLAY"魔数
        int offset2 = offset1;

        // 解码版本号
        byte[] versionBytes = new byte[4];
        System.arraycopy(data, offset2, versionBytes, 0, 4);
        offset2 += 4;

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset2, idBytes, 0, 8);
        offset2 += 8;

        // 解码时间戳
        byte[] timestampBytes = new byte[8];
        System.arraycopy(data, offset2, timestampBytes, 0, 8);
        offset2 += 8;

        // 解码标志
        byte[] flagsBytes = new byte[4];
        System.arraycopy(data, offset2, flagsBytes, 0, 4);
        offset2 += 4;

        // 解码额外数据长度
        byte[] extraLenBytes = new byte[4];
        System.arraycopy(data, offset2, extraLenBytes, 0, 4);
        offset2 += 4;

        // Fields are converted only after every fixed part has been copied out.
        sessionInfo.version = decodeInt(versionBytes);
        sessionInfo.id = decodeLong(idBytes);
        sessionInfo.timestamp = decodeLong(timestampBytes);
        sessionInfo.flags = decodeInt(flagsBytes);

        // 解码额外数据
        int extraLen = decodeInt(extraLenBytes);
        // Rejects an extra block longer than what remains; extraLen 0 or negative leaves extra
        // null.
        if (extraLen > data.length - offset2) return null;
        if (extraLen > 0) {
            sessionInfo.extra = new byte[extraLen];
            System.arraycopy(data, offset2, sessionInfo.extra, 0, extraLen);
            offset2 += extraLen;
        }

        return sessionInfo;
    }

    // 编码时间戳对
    public static byte[] encodeTimestampPair(TimestampPair pair) {
        // Writes first then second as 8-byte longs into a 16-byte array.
        if (pair == null) return null;

        byte[] result = new byte[16]; // 两个长整型
        int offset = 0;

        byte[] firstBytes = encodeLong(pair.first);
        System.arraycopy(firstBytes, 0, result, offset, 8);
        offset += 8;

        byte[] secondBytes = encodeLong(pair.second);
        System.arraycopy(secondBytes, 0, result, offset, 8);

        return result;
    }

    // 解码时间戳对
    public static TimestampPair decodeTimestampPair(byte[] data, int offset) {
        // Needs 16 bytes from offset.
        if (data == null || data.length < offset + 16) return null;

        TimestampPair pair = new TimestampPair();
        int offset1 = offset;

        // 解码第一个长整型
        byte[] firstBytes = new byte[8];
        System.arraycopy(data, offset1, firstBytes, 0, 8);
        offset1 += 8;

        // 解码第二个长整型
        byte[] secondBytes = new byte[8];
        System.arraycopy(data, offset1, secondBytes, 0, 8);
        offset1 += 8;

        pair.first = decodeLong(firstBytes);
        pair.second = decodeLong(secondBytes);

        return pair;
    }

    // 编码长整型三元组
    public static byte[] encodeLongTriplet(LongTriplet triplet) {
        // Produces 28 bytes: three 8-byte longs and the 4-byte count.
        if (triplet == null) return null;

        byte[] firstBytes = encodeLong(triplet.first);
        byte[] secondBytes = encodeLong(triplet.second);
        byte[] thirdBytes = encodeLong(triplet.third);
        byte[] countBytes = encodeInt(triplet.count);

        byte[] result = new byte[24 + 4]; // 三个长整型 + count
        int offset = 0;

        System.arraycopy(firstBytes, 0, result, offset, 8);
        offset += 8;

        System.arraycopy(secondBytes, 0, result, offset, 8);
        offset += 8;

        System.arraycopy(thirdBytes, 0, result, offset, 8);
        offset += 8;

        System.arraycopy(countBytes, 0, result, offset, 4);

        return result;
    }

    // 解码长整型三元组
    public static LongTriplet decodeLongTriplet(byte[] data, int offset) {
        // Needs 28 bytes from offset, the full encodeLongTriplet output.
        if (data == null || data.length < offset + 28) return null;

        LongTriplet triplet = new LongTriplet();
        int offset1 = offset;

        // 解码三个长整型
        byte[] firstBytes = new byte[8];
        byte[] secondBytes = new byte[8];
        byte[] thirdBytes = new byte[8];
        byte[] countBytes = new byte[4];

        System.arraycopy(data, offset1, firstBytes, 0, 8);
        offset1 += 8;

        System.arraycopy(data, offset1, secondBytes, 0, 8);
        offset1 += 8;

        System.arraycopy(data, offset1, thirdBytes, 0, 8);
        offset1 += 8;

        System.arraycopy(data, offset1, countBytes, 0, 4);
        offset1 += 4;

        triplet.first = decodeLong(firstBytes);
        triplet.second = decodeLong(secondBytes);
        triplet.third = decodeLong(thirdBytes);
        triplet.count = decodeInt(countBytes);

        return triplet;
    }

    /**
     * Layout is id(8), length(2), data, timestamp(8); an empty or null data array gives 18 bytes.
     */
    public static byte[] encodeByteBlockPacket(ByteBlockPacket block) {
        if (block == null) return null;

        int dataSize = block.data == null ? 0 : block.data.length;
        // 计算总大小：8字节ID + 2字节数据长度 + 数据内容 + 8字节时间戳
        int totalSize = 8 + 2 + dataSize + 8;
        byte[] result = new byte[totalSize];
        int offset = 0;

        // 编码ID
        byte[] idBytes = encodeLong(block.id);
        System.arraycopy(idBytes, 0, result, offset, 8);
        offset += 8;

        // 编码数据长度
        byte[] dataLenBytes = encodeShort(dataSize);
        // The length field holds only the low 16 bits of dataSize, so data must stay under 65536
        // bytes to be read back correctly.
        System.arraycopy(dataLenBytes, 0, result, offset, 2);
        offset += 2;

        // 编码数据
        if (dataSize > 0) {
            System.arraycopy(block.data, 0, result, offset, dataSize);
            offset += dataSize;
        }

        // 编码时间戳
        byte[] timestampBytes = encodeLong(block.timestamp);
        System.arraycopy(timestampBytes, 0, result, offset, 8);

        return result;
    }


    /**
     * Layout is size(4), length(2), data, flag(1); returns null for fewer than 6 bytes or when
     * data plus flag do not fit.
     */
    public static FlaggedBlock decodeFlaggedBlock(byte[] data, int offset) {
        if (data == null || data.length < offset + 6) return null;

        FlaggedBlock flaggedBlock = new FlaggedBlock();
        int dataSize = 0;
        int offset1 = offset;
        int offset2 = offset1;

        // 解码第一个4字节（size1）
        byte[] sizeBytes1 = new byte[4];
        System.arraycopy(data, offset2, sizeBytes1, 0, 4);
        offset2 += 4;
        int size1 = decodeInt(sizeBytes1);

        // 设置第一个size值
        flaggedBlock.size = size1;

        // 解码第二个2字节（size2）
        byte[] sizeBytes2 = new byte[2];
        System.arraycopy(data, offset2, sizeBytes2, 0, 2);
        offset2 += 2;
        dataSize = decodeShort(sizeBytes2);

        // Requires the data and the trailing flag byte: with 10 bytes after the length field,
        // dataSize 9 passes and 10 fails.
        if (data.length - offset2 < dataSize + 1) return null;

        // 解码数据
        if (dataSize > 0) {
            flaggedBlock.data = new byte[dataSize];
            System.arraycopy(data, offset2, flaggedBlock.data, 0, dataSize);
            offset2 += dataSize;
        }

        // 解码flag
        byte[] flagBytes = new byte[1];
        System.arraycopy(data, offset2, flagBytes, 0, 1);
        offset2 += 1;
        // The comparison is on the signed byte, so only values 1 to 127 give true; 0x80 to 0xFF
        // read as negative and give false.
        flaggedBlock.flag = (flagBytes[0] > 0);

        return flaggedBlock;
    }

    /**
     * Returns the 8-byte little-endian id, or null for a null holder.
     */
    public static byte[] encodeClientId(ClientIdHolder client) {
        if (client == null) return null;

        byte[] idBytes = encodeLong(client.clientId);
        return idBytes;
    }

    /**
     * Layout is size(4), length(2), data; no trailing byte is required.
     */
    public static SizedBlock decodeSizedBlock(byte[] data, int offset) {
        if (data == null || data.length < offset + 6) return null;

        SizedBlock sizedBlock = new SizedBlock();
        int offset1 = offset;
        int offset2 = offset1;

        // 解码size1（4字节）
        byte[] size1Bytes = new byte[4];
        System.arraycopy(data, offset2, size1Bytes, 0, 4);
        offset2 += 4;
        int size1 = decodeInt(size1Bytes);

        // 解码size2（2字节）
        byte[] size2Bytes = new byte[2];
        System.arraycopy(data, offset2, size2Bytes, 0, 2);
        offset2 += 2;
        int size2 = decodeShort(size2Bytes);

        // 保存size1（标志位或其他信息）
        sizedBlock.size = size1;

        // A data block longer than the remaining bytes returns null; length 0 leaves data null.
        if (size2 > data.length - offset2) return null;

        // 解码数据
        if (size2 > 0) {
            sizedBlock.data = new byte[size2];
            System.arraycopy(data, offset2, sizedBlock.data, 0, size2);
            offset2 += size2;
        }

        return sizedBlock;
    }

    /**
     * Layout is id(8), nameLen(2), name, labelLen(2), label, timestamp(8); null strings are
     * written as length 0.
     */
    public static byte[] encodeNamedPacket(NamedPacket packet) {
        if (packet == null) return null;

        // String.getBytes() here uses the platform default charset, while decodeNamedPacket reads
        // the bytes as UTF-8.
        int nameSize = packet.name == null ? 0 : packet.name.getBytes().length;
        int labelSize = packet.label == null ? 0 : packet.label.getBytes().length;

        // 计算总大小：8ID + 2nameLength + nameData + 2labelLength + labelData + 8timestamp
        int totalSize = 8 + 2 + nameSize + 2 + labelSize + 8;
        // Example: name "ab" and a null label give 8+2+2+2+0+8 = 22 bytes.
        byte[] result = new byte[totalSize];
        int i = 0;

        // 编码ID
        byte[] idBytes = encodeLong(packet.id);
        System.arraycopy(idBytes, 0, result, i, 8);
        i += 8;

        // 编码name长度
        byte[] nameLenBytes = encodeShort(nameSize);
        System.arraycopy(nameLenBytes, 0, result, i, 2);
        i += 2;

        // 编码name数据
        if (nameSize > 0) {
            System.arraycopy(packet.name.getBytes(), 0, result, i, nameSize);
            i += nameSize;
        }

        // 编码label长度
        byte[] labelLenBytes = encodeShort(labelSize);
        System.arraycopy(labelLenBytes, 0, result, i, 2);
        i += 2;

        // 编码label数据
        if (labelSize > 0) {
            System.arraycopy(packet.label.getBytes(), 0, result, i, labelSize);
            i += labelSize;
        }

        // 编码timestamp
        byte[] timestampBytes = encodeLong(packet.timestamp);
        System.arraycopy(timestampBytes, 0, result, i, 8);

        return result;
    }

    /**
     * Only id and name length are required; label and timestamp are read only if the buffer still
     * holds them.
     */
    public static NamedPacket decodeNamedPacket(byte[] data, int offset) {
        if (data == null || data.length < offset + 8 + 2) return null;

        NamedPacket packet = new NamedPacket();
        int labelLen = 0;
        int nameLen = 0;
        int i = offset;

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, i, idBytes, 0, 8);
        packet.id = decodeLong(idBytes);
        i += 8;

        // 解码name长度
        byte[] nameLenBytes = new byte[2];
        System.arraycopy(data, i, nameLenBytes, 0, 2);
        nameLen = decodeShort(nameLenBytes);
        i += 2;

        // A name longer than the remaining bytes returns null; a zero length leaves name null.
        if (nameLen > data.length - i) return null;

        // 解码name数据
        if (nameLen > 0) {
            byte[] nameData = new byte[nameLen];
            System.arraycopy(data, i, nameData, 0, nameLen);
            i += nameLen;
            try {
                packet.name = new String(nameData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        // 检查是否还有label字段
        if (data.length < i + 2) {
            // 没有label字段，直接返回
            return packet;
        }

        // 解码label长度
        byte[] labelLenBytes = new byte[2];
        // Reached only when two label-length bytes remain; a buffer ending right after the name
        // returns with label null and timestamp 0.
        System.arraycopy(data, i, labelLenBytes, 0, 2);
        labelLen = decodeShort(labelLenBytes);
        i += 2;

        // A label longer than the remaining bytes returns null.
        if (labelLen > data.length - i) return null;

        // 解码label数据
        if (labelLen > 0) {
            byte[] labelData = new byte[labelLen];
            System.arraycopy(data, i, labelData, 0, labelLen);
            i += labelLen;
            try {
                packet.label = new String(labelData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 检查是否还有timestamp字段
        if (data.length < i + 8) {
            // 如果没有timestamp字段，使用ID作为timestamp
            packet.timestamp = packet.id;
            // Without 8 trailing bytes the id is copied into timestamp, unlike decodeTaggedPacket,
            // which leaves it 0.
            return packet;
        }

        // 解码timestamp
        byte[] timestampBytes = new byte[8];
        System.arraycopy(data, i, timestampBytes, 0, 8);
        packet.timestamp = decodeLong(timestampBytes);
        return packet;
    }


    /**
     * Returns the bare 8-byte id, or null for a null packet.
     */
    public static byte[] encodeIdPacket(IdPacket packet) {
        if (packet == null) return null;

        byte[] idBytes = encodeLong(packet.clientId);
        return idBytes;
    }

    public static IdPacket decodeIdPacket(byte[] data, int offset) {
        // Needs 8 bytes from offset.
        if (data == null || data.length < offset + 8) return null;

        IdPacket packet = new IdPacket();
        int offset1 = offset;
        int offset2 = offset1;

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset2, idBytes, 0, 8);
        offset2 += 8;
        packet.clientId = decodeLong(idBytes);

        return packet;
    }

    /**
     * Layout is code(4), length(2), data; unlike decodeFlaggedBlock, no trailing byte is required.
     */
    public static BlobPacket decodeBlobPacket(byte[] data, int offset) {
        if (data == null || data.length < offset + 6) return null;

        BlobPacket blob = new BlobPacket();
        int dataSize = 0;
        int offset1 = offset;
        int offset2 = offset1;

        // 解码第1个4字节（类型/标志）
        byte[] sizeBytes1 = new byte[4];
        System.arraycopy(data, offset2, sizeBytes1, 0, 4);
        offset2 += 4;
        int size1 = decodeInt(sizeBytes1);

        // 解码第2个2字节（size2）
        byte[] sizeBytes2 = new byte[2];
        System.arraycopy(data, offset2, sizeBytes2, 0, 2);
        offset2 += 2;
        dataSize = decodeShort(sizeBytes2);

        // 设置第一个size值
        blob.code = size1;

        // A data block longer than the remaining bytes returns null; length 0 leaves data null.
        if (dataSize > data.length - offset2) return null;

        // 解码数据
        if (dataSize > 0) {
            blob.data = new byte[dataSize];
            System.arraycopy(data, offset2, blob.data, 0, dataSize);
        }

        return blob;
    }

    /**
     * Same 8-byte output as encodeIdPacket.
     */
    public static byte[] encodeClientIdPacket(ClientIdPacket packet) {
        if (packet == null) return null;

        byte[] idBytes = encodeLong(packet.clientId);
        return idBytes;
    }

    public static ClientIdPacket decodeClientIdPacket(byte[] data, int offset) {
        // Needs 8 bytes from offset and reads them as one little-endian long.
        if (data == null || data.length < offset + 8) return null;

        ClientIdPacket packet = new ClientIdPacket();

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset, idBytes, 0, 8);
        packet.clientId = decodeLong(idBytes);

        return packet;
    }

    // 编码长整型状态包
    public static byte[] encodeLongShortPacket(LongShortPacket longShort) {
        // Produces 10 bytes: id(8) then shortValue(2).
        if (longShort == null) return null;

        byte[] result = new byte[8 + 2]; // 长整型 + 短整型
        int offset = 0;

        byte[] idBytes = encodeLong(longShort.clientId);
        System.arraycopy(idBytes, 0, result, offset, 8);
        offset += 8;

        // The short widens to int with its sign, and encodeShort writes the low 16 bits, so -1
        // becomes bytes 0xFF 0xFF.
        byte[] shortBytes = encodeShort(longShort.shortValue);
        System.arraycopy(shortBytes, 0, result, offset, 2);

        return result;
    }

    // 编码ID对
    public static byte[] encodeIdPair(IdPair pair) {
        // Writes first then second as 8-byte longs, 16 bytes total.
        if (pair == null) return null;

        byte[] result = new byte[16]; // 2个长整型
        int offset = 0;

        byte[] firstBytes = encodeLong(pair.first);
        System.arraycopy(firstBytes, 0, result, offset, 8);
        offset += 8;

        byte[] secondBytes = encodeLong(pair.second);
        System.arraycopy(secondBytes, 0, result, offset, 8);

        return result;
    }

    // 编码两个长整型
    public static byte[] encodePairData(PairData pair) {
        // Same 16-byte layout as encodeIdPair.
        if (pair == null) return null;

        byte[] result = new byte[16]; // 2个长整型
        int offset = 0;

        byte[] firstBytes = encodeLong(pair.first);
        System.arraycopy(firstBytes, 0, result, offset, 8);
        offset += 8;

        byte[] secondBytes = encodeLong(pair.second);
        System.arraycopy(secondBytes, 0, result, offset, 8);

        return result;
    }

    // 解码计数器包
    public static IdCountPacket decodeIdCountPacket(byte[] data, int offset) {
        // Needs 16 bytes: id(8), countA(4), countB(4).
        if (data == null || data.length < offset + 16) return null;

        IdCountPacket idCount = new IdCountPacket();
        int offset1 = offset;

        // 解码长整型ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset1, idBytes, 0, 8);
        offset1 += 8;

        // 解码第一个计数
        byte[] countBytesA = new byte[4];
        System.arraycopy(data, offset1, countBytesA, 0, 4);
        offset1 += 4;

        // 解码第二个计数
        byte[] countBytesB = new byte[4];
        System.arraycopy(data, offset1, countBytesB, 0, 4);
        offset1 += 4;

        idCount.id = decodeLong(idBytes);
        idCount.countA = decodeInt(countBytesA);
        idCount.countB = decodeInt(countBytesB);

        return idCount;
    }

    // 编码IntPacket
    public static byte[] encodeIntPacket(IntPacket packet) {
        // Returns the 4 little-endian bytes of value.
        if (packet == null) return null;

        byte[] result = new byte[4]; // int大小
        byte[] valueBytes = encodeInt(packet.value);
        System.arraycopy(valueBytes, 0, result, 0, 4);

        return result;
    }

    // 解码IntPacket
    public static IntPacket decodeIntPacket(byte[] data, int offset) {
        // Needs 4 bytes from offset.
        if (data == null || data.length < offset + 4) return null;

        IntPacket intPacket = new IntPacket();
        int offset1 = offset;

        // 读取int值
        byte[] valueBytes = new byte[4];
        System.arraycopy(data, offset1, valueBytes, 0, 4);

        intPacket.value = decodeInt(valueBytes);

        return intPacket;
    }

    // 解码客户端状态列表
    public static ClientStatusList decodeClientStatusList(byte[] data, int offset) {
        // Layout is count(4) followed by count ids of 8 bytes; returns null if the ids cannot fit.
        if (data == null || data.length < offset + 4) return null;

        ClientStatusList statusList = new ClientStatusList();
        int offset1 = offset;

        // 解码客户端数量
        byte[] countBytes = new byte[4];
        System.arraycopy(data, offset1, countBytes, 0, 4);
        offset1 += 4;

        statusList.count = decodeInt(countBytes);

        // Zero or negative counts give an empty list with count 0 and null ids, not a failure.
        if (statusList.count <= 0) {
            statusList.count = 0;
            statusList.clientIds = null;
            return statusList;
        }
        // Example: 24 bytes after the count allow up to 3 ids; 4 returns null.
        if (statusList.count > (data.length - offset1) / 8) return null;

        // 解码客户端ID数组
        long[] clientIds = new long[statusList.count];
        byte[] idBytes = new byte[8];

        // Logs the buffer length, the raw bytes of each id and the decoded id through TAG.
        Log.i(TAG, "analyzeClientStatusChangeData data.length:" + data.length);
        for (int i = 0; i < statusList.count; i++) {
            // Stops if fewer than 8 bytes remain; ids not read stay 0.
            if (offset1 + 7 >= data.length) {
                break;
            }
            Log.i(TAG, "analyzeClientStatusChangeData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1] + " " + data[offset1 + 2] + " " + data[offset1 + 3] + " " + data[offset1 + 4] + " " + data[offset1 + 5] + " " + data[offset1 + 6] + " " + data[offset1 + 7]);
            System.arraycopy(data, offset1, idBytes, 0, 8);
            offset1 += 8;

            clientIds[i] = decodeLong(idBytes);
            Log.i(TAG, "analyzeClientStatusChangeData clientid:" + clientIds[i]);
        }

        statusList.clientIds = clientIds;

        return statusList;
    }

    // 解码带标志的包
    public static FlaggedPacket decodeFlaggedPacket(byte[] data, int offset) {
        // Needs at least 4 bytes: flag(1), length(2) and level(1) for empty data.
        if (data == null || data.length < offset + 4) return null;

        FlaggedPacket flaggedPacket = new FlaggedPacket();
        int offset1 = offset;

        // 解码标志字节
        byte[] flagBytes = new byte[1];
        System.arraycopy(data, offset1, flagBytes, 0, 1);
        offset1 += 1;

        // Signed comparison: only bytes 1 to 127 set enabled.
        flaggedPacket.enabled = (flagBytes[0] > 0);

        // 解码长度
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, offset1, lenBytes, 0, 2);
        offset1 += 2;

        int len = decodeShort(lenBytes);
        // Requires the data plus the trailing level byte: with 5 bytes left, len 4 passes and 5
        // fails.
        if (data.length - offset1 < len + 1) return null;
        if (len > 0) {
            flaggedPacket.data = new byte[len];
            System.arraycopy(data, offset1, flaggedPacket.data, 0, len);
            offset1 += len;
        } else {
            flaggedPacket.data = null;
        }

        // 解码级别字节
        byte[] levelBytes = new byte[1];
        System.arraycopy(data, offset1, levelBytes, 0, 1);
        // The level byte is kept as a signed byte without conversion.
        flaggedPacket.level = levelBytes[0];

        return flaggedPacket;
    }

    // 编码会话列表
    public static byte[] encodeSessionList(SessionList sessionList) {
        // Layout is clientId(8), count(4), then count session ids; two sessions give 8+4+16 = 28
        // bytes.
        if (sessionList == null) return null;

        // 计算所需内存大小
        int count = (sessionList.sessionIds != null) ? sessionList.sessionIds.length : 0;
        int size = 8 + 4 + (count * 8); // 客户端ID(8字节) + count(4字节) + 会话ID列表

        byte[] result = new byte[size];
        int offset = 0;

        // 编码客户端ID（长整型）
        byte[] clientIdBytes = encodeLong(sessionList.clientId);
        System.arraycopy(clientIdBytes, 0, result, offset, 8);
        offset += 8;

        // 编码count
        byte[] countBytes = encodeInt(count);
        System.arraycopy(countBytes, 0, result, offset, 4);
        offset += 4;

        // 编码会话ID列表
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                byte[] sessionIdBytes = encodeLong(sessionList.sessionIds[i]);
                System.arraycopy(sessionIdBytes, 0, result, offset, 8);
                offset += 8;
            }
        }

        return result;
    }


    // 解析用户信息列表的返回数据包
    // 格式为：8字节sessionId + 4字节typeCode + 4字节count + id列表 + name列表 + tag列表 + 可选extraId列表
    public static ReplyUserInfo decodeReplyUserInfo(byte[] data, int offset) {
        // Requires 24 bytes from offset, which covers the 20-byte header plus the name-count field
        // when idCount is 0.
        if (data == null || data.length < offset + 8 + 4 + 4 + 4 + 4) return null;

        ReplyUserInfo replyInfo = new ReplyUserInfo();
        int offset1 = offset;

        // 解码8字节sessionId
        byte[] sessionIdBytes = new byte[8];
        System.arraycopy(data, offset1, sessionIdBytes, 0, 8);
        offset1 += 8;

        // 解码4字节typeCode
        byte[] typeCodeBytes = new byte[4];
        System.arraycopy(data, offset1, typeCodeBytes, 0, 4);
        offset1 += 4;

        // 解码4字节count
        byte[] countBytes = new byte[4];
        System.arraycopy(data, offset1, countBytes, 0, 4);
        offset1 += 4;

        replyInfo.sessionId = decodeLong(sessionIdBytes);
        replyInfo.typeCode = decodeInt(typeCodeBytes);
        // count is stored as read and does not size any array; each list below carries its own
        // count.
        replyInfo.count = decodeInt(countBytes);

        // 解码id长度，指的是所有id的个数
        byte[] idCountBytes = new byte[4];
        System.arraycopy(data, offset1, idCountBytes, 0, 4);
        offset1 += 4;

        int idCount = decodeInt(idCountBytes);
        // Each id needs 8 bytes, so 20 remaining bytes allow at most 2; a larger idCount returns
        // null.
        if (idCount > (data.length - offset1) / 8) return null;

        // 解析id数组
        if (idCount > 0) {
            long[] ids = new long[idCount];
            byte[] idBytes = new byte[8];

            Log.i(TAG, "analyzeReplyUserInfoListData data.length:" + data.length);
            for (int i = 0; i < idCount; i++) {
                // Stops when fewer than 8 bytes remain; ids not read stay 0.
                if (offset1 + 7 >= data.length) {
                    break;
                }
                Log.i(TAG, "analyzePartyClientListReplyData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1] + " " + data[offset1 + 2] + " " + data[offset1 + 3] + " " + data[offset1 + 4] + " " + data[offset1 + 5] + " " + data[offset1 + 6] + " " + data[offset1 + 7]);
                System.arraycopy(data, offset1, idBytes, 0, 8);
                offset1 += 8;

                ids[i] = decodeLong(idBytes);
                Log.i(TAG, "analyzePartyClientListReplyData clientid:" + ids[i]);
            }

            replyInfo.ids = ids;
        }

        // 解码名字个数
        if (data.length - offset1 < 4) return null;
        // A missing name count returns null for the whole packet.
        byte[] nameCountBytes = new byte[4];
        System.arraycopy(data, offset1, nameCountBytes, 0, 4);
        offset1 += 4;

        int nameCount = decodeInt(nameCountBytes);
        // Each name needs at least its 2-byte length, so 10 remaining bytes allow up to 5 names.
        if (nameCount > (data.length - offset1) / 2) return null;

        // 解析名字数组
        if (nameCount > 0) {
            byte[] lenBytes = new byte[2];
            String[] names = new String[nameCount];

            byte[] nameData = null;
            Log.i(TAG, "analyzeReplyUserInfoListData data.length:" + data.length);
            for (int i = 0; i < nameCount; i++) {
                // Stops once no more than 2 bytes remain, leaving later names null.
                if (offset1 + 2 >= data.length) {
                    break;
                }
                Log.i(TAG, "analyzeReplyUserInfoListData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1]);
                // 提取长度字段
                System.arraycopy(data, offset1, lenBytes, 0, 2);
                offset1 += 2;

                int nameLen = decodeShort(lenBytes);

                // One name running past the buffer makes the whole decode return null.
                if (nameLen > data.length - offset1) return null;
                // A zero-length name leaves names[i] null.
                if (nameLen > 0) {
                    nameData = new byte[nameLen];
                    System.arraycopy(data, offset1, nameData, 0, nameLen);
                    offset1 += nameLen;

                    try {
                        names[i] = new String(nameData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "analyzeReplyUserInfoListData [" + i + "] clientid:" + names[i]);
            }

            replyInfo.names = names;
        }

        // A missing tag count returns null, like the name count above.
        if (data.length - offset1 < 4) return null;
        byte[] tagCountBytes = new byte[4];
        System.arraycopy(data, offset1, tagCountBytes, 0, 4);
        offset1 += 4;

        int tagCount = decodeInt(tagCountBytes);
        // Same 2-bytes-per-entry bound as the names.
        if (tagCount > (data.length - offset1) / 2) return null;

        // 解析tag数组
        if (tagCount > 0) {
            byte[] lenBytes = new byte[2];
            String[] tags = new String[tagCount];

            byte[] tagData = null;
            Log.i(TAG, "analyzeReplyUserInfoListData data.length:" + data.length);
            for (int i = 0; i < tagCount; i++) {
                if (offset1 + 2 >= data.length) {
                    break;
                }
                Log.i(TAG, "analyzeReplyUserInfoListData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1]);
                // 提取长度字段
                System.arraycopy(data, offset1, lenBytes, 0, 2);
                offset1 += 2;

                int nameLen = decodeShort(lenBytes);

                if (nameLen > data.length - offset1) return null;
                if (nameLen > 0) {
                    tagData = new byte[nameLen];
                    System.arraycopy(data, offset1, tagData, 0, nameLen);
                    offset1 += nameLen;

                    try {
                        tags[i] = new String(tagData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "analyzeReplyUserInfoListData [" + i + "] clientid:" + tags[i]);
            }

            replyInfo.tags = tags;
        }
        // The extra-id list is optional: without 4 more bytes the packet is returned with extraIds
        // null.
        if (offset1 + 4 > data.length) {
            return replyInfo;
        }

        // 解码extraId个数
        byte[] extraCountBytes = new byte[4];
        System.arraycopy(data, offset1, extraCountBytes, 0, 4);
        offset1 += 4;

        int extraCount = decodeInt(extraCountBytes);
        // Each extra id needs 8 bytes; a larger count returns null.
        if (extraCount > (data.length - offset1) / 8) return null;

        // 解析extraId列表
        if (extraCount > 0) {
            long[] extraIds = new long[extraCount];
            byte[] extraIdBytes = new byte[8];

            Log.i(TAG, "analyzeReplyUserInfoListData data.length:" + data.length);
            for (int i = 0; i < extraCount; i++) {
                if (offset1 + 7 >= data.length) {
                    break;
                }
                Log.i(TAG, "analyzePartyClientListReplyData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1] + " " + data[offset1 + 2] + " " + data[offset1 + 3] + " " + data[offset1 + 4] + " " + data[offset1 + 5] + " " + data[offset1 + 6] + " " + data[offset1 + 7]);
                System.arraycopy(data, offset1, extraIdBytes, 0, 8);
                offset1 += 8;

                extraIds[i] = decodeLong(extraIdBytes);
                Log.i(TAG, "analyzePartyClientListReplyData clientid:" + extraIds[i]);
            }

            replyInfo.extraIds = extraIds;
        }


        return replyInfo;
    }

    // 解码ClientListReply
    public static ClientListReply decodeClientListReply(byte[] data, int offset) {
        // Needs 20 bytes: id(8), intA(4), intB(4) and the id count(4).
        if (data == null || data.length < offset + 4 + 4 + 8 + 4) return null;

        ClientListReply reply = new ClientListReply();
        int offset1 = offset;

        // 解码8字节id
        byte[] intABytes = new byte[4];
        byte[] longbytes = new byte[8];
        System.arraycopy(data, offset1, longbytes, 0, 8);
        offset1 += 8;
        reply.id = decodeLong(longbytes);

        // 解码4字节intA
        System.arraycopy(data, offset1, intABytes, 0, 4);
        offset1 += 4;

        reply.intA = decodeInt(intABytes);

        // 解码4字节intB
        byte[] intBBytes = new byte[4];
        System.arraycopy(data, offset1, intBBytes, 0, 4);
        offset1 += 4;

        reply.intB = decodeInt(intBBytes);

        // 解码4字节idCount
        byte[] countBytes = new byte[4];
        System.arraycopy(data, offset1, countBytes, 0, 4);
        offset1 += 4;

        int count = decodeInt(countBytes);
        // Each id needs 8 bytes; a count larger than fits returns null, and zero or negative
        // leaves ids null.
        if (count > (data.length - offset1) / 8) return null;

        // 解析id数组
        if (count > 0) {
            long[] ids = new long[count];
            byte[] idBytes = new byte[8];

            Log.i(TAG, "analyzePartyClientListReplyData data.length:" + data.length);
            for (int i = 0; i < count; i++) {
                // Stops when fewer than 8 bytes remain; ids not read stay 0.
                if (offset1 + 7 >= data.length) {
                    break;
                }
                Log.i(TAG, "analyzePartyClientListReplyData data" + "[" + i + "]:" + data[offset1 + 0] + " " + data[offset1 + 1] + " " + data[offset1 + 2] + " " + data[offset1 + 3] + " " + data[offset1 + 4] + " " + data[offset1 + 5] + " " + data[offset1 + 6] + " " + data[offset1 + 7]);
                System.arraycopy(data, offset1, idBytes, 0, 8);
                offset1 += 8;

                ids[i] = decodeLong(idBytes);
                Log.i(TAG, "analyzePartyClientListReplyData clientid:" + ids[i]);
            }

            reply.ids = ids;
        }

        return reply;
    }

    // 解码带标签的包
    public static TaggedPacket decodeTaggedPacket(byte[] data, int offset) {
        // Layout is id(8), length(2), name, optional timestamp(8); only id and length are
        // required.
        if (data == null || data.length < offset + 8 + 2) return null;

        TaggedPacket packet = new TaggedPacket();
        int strSize = 0;
        int offset1 = offset;
        int offset2 = offset1;
        int offset3 = offset2;

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset3, idBytes, 0, 8);
        offset3 += 8;

        // 解码字符串大小
        byte[] sizeBytes = new byte[2];
        System.arraycopy(data, offset3, sizeBytes, 0, 2);

        packet.id = decodeLong(idBytes);
        // The cursor is moved past the length only after both values are decoded.
        strSize = decodeShort(sizeBytes);
        offset3 += 2;

        // A name longer than the remaining bytes returns null; length 0 leaves name null.
        if (strSize > data.length - offset3) return null;

        // 解码字符串数据
        if (strSize > 0) {
            byte[] strData = new byte[strSize];
            System.arraycopy(data, offset3, strData, 0, strSize);
            offset3 += strSize;
            try {
                packet.name = new String(strData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The timestamp is read only when 8 bytes remain; otherwise it stays 0.
        if (offset3 + 8 <= data.length) {
            byte[] tsBytes = new byte[8];
            System.arraycopy(data, offset3, tsBytes, 0, 8);
            packet.timestamp = decodeLong(tsBytes);
        }


        return packet;
    }

    // 解码两个int和字符串
    public static IntPairString decodeIntPairString(byte[] data, int offset) {
        // Needs 10 bytes: two ints and the string length.
        if (data == null || data.length < offset + 4 + 4 + 2) return null;

        IntPairString intPairString = new IntPairString();
        int len = 0;
        int offset1 = offset;

        // 解码第一个int
        byte[] intBytes1 = new byte[4];
        System.arraycopy(data, offset1, intBytes1, 0, 4);
        offset1 += 4;

        intPairString.intA = decodeInt(intBytes1);

        // 解码第二个int
        byte[] intBytes2 = new byte[4];
        System.arraycopy(data, offset1, intBytes2, 0, 4);
        offset1 += 4;

        intPairString.intB = decodeInt(intBytes2);

        // 解码字符串长度
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, offset1, lenBytes, 0, 2);
        offset1 += 2;

        len = decodeShort(lenBytes);

        // A string longer than the remaining bytes returns null; length 0 leaves text null.
        if (len > data.length - offset1) return null;

        // 解码字符串数据
        if (len > 0) {
            byte[] strData = new byte[len];
            System.arraycopy(data, offset1, strData, 0, len);
            offset1 += len;

            try {
                intPairString.text = new String(strData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return intPairString;
    }

    /**
     * Writes first, second and third as 4-byte ints, 12 bytes total.
     */
    public static byte[] encodeIntTriple(IntTriple intTriple) {
        if (intTriple == null) return null;

        byte[] result = new byte[4 + 4 + 4]; // 三个int
        int offset = 0;

        byte[] firstBytes = encodeInt(intTriple.first);
        System.arraycopy(firstBytes, 0, result, offset, 4);
        offset += 4;

        byte[] secondBytes = encodeInt(intTriple.second);
        System.arraycopy(secondBytes, 0, result, offset, 4);
        offset += 4;

        byte[] thirdBytes = encodeInt(intTriple.third);
        System.arraycopy(thirdBytes, 0, result, offset, 4);

        return result;
    }

    // 解码IntString
    public static IntString decodeIntString(byte[] data, int offset) {
        // Layout is code(4), length(2), text; needs 6 bytes before the text.
        if (data == null || data.length < offset + 4 + 2) return null;

        IntString intString = new IntString();
        int len = 0;
        int offset1 = offset;
        int offset2 = offset1;

        // 解码错误码
        byte[] codeBytes = new byte[4];
        System.arraycopy(data, offset2, codeBytes, 0, 4);
        offset2 += 4;
        intString.code = decodeInt(codeBytes);

        // 解码字符串长度
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, offset2, lenBytes, 0, 2);
        offset2 += 2;
        len = decodeShort(lenBytes);

        // Text longer than the remaining bytes returns null; length 0 leaves text null.
        if (len > data.length - offset2) return null;

        // 解码字符串数据
        if (len > 0) {
            byte[] strData = new byte[len];
            System.arraycopy(data, offset2, strData, 0, len);
            offset2 += len;
            try {
                intString.text = new String(strData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return intString;
    }

    // 解码扩展包
    public static ExtendedPacket decodeExtendedPacket(byte[] data, int offset) {
        // Layout is code(4), messageLen(2), message, flag(1), id(8), nameLen(2), name, textLen(2),
        // text and an optional active byte.
        if (data == null || data.length < offset + 4 + 2) return null;

        ExtendedPacket packet = new ExtendedPacket();
        int strLen;
        int offset1 = offset;
        int offset2 = offset1;

        // 解码第一个4字节（类型/标志）
        byte[] intABytes = new byte[4];
        System.arraycopy(data, offset2, intABytes, 0, 4);
        offset2 += 4;
        packet.code = decodeInt(intABytes);

        // 解码字符串1长度
        byte[] lenABytes = new byte[2];
        System.arraycopy(data, offset2, lenABytes, 0, 2);
        offset2 += 2;
        strLen = decodeShort(lenABytes);
        // Reserves the message plus flag, id and name length, so those reads need no further
        // check; strLen 5 needs 16 bytes after the length field.
        if (data.length - offset2 < strLen + 1 + 8 + 2) return null;

        // 解码字符串1数据
        if (strLen > 0) {
            byte[] strADdata = new byte[strLen];
            System.arraycopy(data, offset2, strADdata, 0, strLen);
            offset2 += strLen;
            try {
                packet.message = new String(strADdata, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 解码标志字节
        byte[] flagBytes = new byte[1];
        System.arraycopy(data, offset2, flagBytes, 0, 1);
        offset2 += 1;
        // unsignedByte makes any non-zero byte, 0x80 included, count as true.
        packet.flag = (unsignedByte(flagBytes[0]) != 0);

        // 解码ID
        byte[] idBytes = new byte[8];
        System.arraycopy(data, offset2, idBytes, 0, 8);
        offset2 += 8;
        packet.id = decodeLong(idBytes);

        // 解码字符串2长度
        byte[] lenBBytes = new byte[2];
        System.arraycopy(data, offset2, lenBBytes, 0, 2);
        offset2 += 2;
        strLen = decodeShort(lenBBytes);
        // Reserves the name plus the 2-byte text length that follows.
        if (data.length - offset2 < strLen + 2) return null;

        // 解码字符串2数据
        if (strLen > 0) {
            byte[] strBData = new byte[strLen];
            System.arraycopy(data, offset2, strBData, 0, strLen);
            offset2 += strLen;
            try {
                packet.name = new String(strBData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 解码text长度
        System.arraycopy(data, offset2, lenBBytes, 0, 2);
        // Reuses the name-length buffer for the text length.
        offset2 += 2;
        strLen = decodeShort(lenBBytes);
        // Text longer than the remaining bytes returns null.
        if (strLen > data.length - offset2) return null;

        // 解码text数据
        if (strLen > 0) {
            byte[] strBData = new byte[strLen];
            System.arraycopy(data, offset2, strBData, 0, strLen);
            offset2 += strLen;
            try {
                packet.text = new String(strBData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 解码布尔字节（如果有数据）
        if (offset2 < data.length) {
            // The optional trailing byte; without it active stays false.
            byte[] boolBytes = new byte[1];
            System.arraycopy(data, offset2, boolBytes, 0, 1);

            packet.active = (unsignedByte(boolBytes[0]) > 0);
        }


        return packet;
    }

    // 辅助编码方法
    public static byte[] encodeShort(int value) {
        // Low byte first: 300 (0x012C) becomes 0x2C, 0x01; bits above 16 are dropped, so 65536
        // encodes as 0, 0.
        byte[] result = new byte[2];
        result[0] = (byte)(value & 0xFF);
        result[1] = (byte)((value >> 8) & 0xFF);
        return result;
    }

    // 辅助编码方法
    public static byte[] encodeInt(int value) {
        // Byte i holds bits 8i to 8i+7, so 1 encodes as 01 00 00 00 and -1 as four 0xFF bytes.
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte)((value >> (i * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * Same scheme over 8 bytes; the arithmetic shift is harmless because each byte is masked.
     */
    public static byte[] encodeLong(long value) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte)((value >> (i * 8)) & 0xFF);
        }
        return result;
    }

    // 辅助解码方法 - 实现小端字节序解码
    public static int decodeInt(byte[] data) {
        // Returns 0 for null or short input, which the callers cannot tell apart from a real 0.
        if (data == null || data.length < 4) return 0;
        // Inverse of encodeInt: 01 00 00 00 gives 1 and four 0xFF bytes give -1, so decoded counts
        // can be negative.
        return (data[3] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
    }

    public static int decodeShort(byte[] data) {
        if (data == null || data.length < 2) return 0;
        // Unsigned result from 0 to 65535: 0xFF 0xFF gives 65535, so 2-byte length fields never
        // decode as negative.
        return (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
    }

    public static long decodeLong(byte[] data) {
        if (data == null || data.length < 8) return 0;
        long result = 0;
        // Starts at the most significant byte, index 7, and shifts each lower byte in.
        for (int i = 7; i >= 0; i--) {
            result = (result << 8) | (data[i] & 0xFF);
        }
        return result;
    }


    /**
     * Monotonic time since boot in nanoseconds, used as a fallback seed for the cached client id.
     */
    public static long currentElapsedNanos() {
        long nanos;
        // elapsedRealtimeNanos exists from API 17; older devices scale elapsedRealtime
        // milliseconds by 1,000,000, losing sub-millisecond precision.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            nanos = android.os.SystemClock.elapsedRealtimeNanos();
        } else {
            nanos = android.os.SystemClock.elapsedRealtime() * 1000000L; // 转换为纳秒
        }
        return nanos;
    }


    /**
     * Parses a numeric string into a long; null or empty input gives 0.
     */
    public static long parseClientIdString(String docStr) {
        long resVal = 0;
        if (null != docStr && 0 != docStr.length()) {
            String sourcetmp = docStr;
            // Keeps only the last 18 characters, so "12345678901234567890" becomes
            // "345678901234567890"; 18 decimal digits always fit in a long.
            if (docStr.length() > 18) {
                sourcetmp = docStr.substring(docStr.length() - 18);
            }

            if (null != sourcetmp) {
                // Long.parseLong throws NumberFormatException for non-numeric text, and this
                // method does not catch it.
                resVal = Long.parseLong(sourcetmp);
            }

            Log.i("", "docStrToLong source:" + docStr + "  sourcetmp:" + sourcetmp + " dest:" + resVal);
            return resVal;
        } else {
            Log.i("", "docStrToLong source:" + docStr);
            return 0;
        }
    }

    /**
     * First non-zero value computed by getClientIdHigh16Bit; later calls reuse it.
     */
    private static long cachedClientId = 0;

    /**
     * Returns the cached id's low 16 bits moved to the top of a long and then masked by the
     * constant.
     */
    public static long getClientIdHigh16Bit(String strTmp) {
        Log.i("", "getClientIdHigh16Bit imei:" + strTmp);

        // The argument is used only while nothing is cached; once a non-zero value is stored,
        // later arguments are ignored.
        if (cachedClientId == 0) {
            if (strTmp == null || strTmp.isEmpty()) {
                cachedClientId = PacketCodec.currentElapsedNanos();
            } else {
                cachedClientId = parseClientIdString(strTmp);
            }
        }

        Log.i("", "getClientIdHigh16Bit src clinetid:" + cachedClientId);

        // The left shift by 48 moves the low 16 bits into the top 16, so a cached 0x1234 becomes
        // 0x1234000000000000 before the mask.
        long nbitVal = cachedClientId << 48 & 9223090561878065152L;
        Log.i("", "getClientIdHigh16Bit dest clinetid:" + nbitVal);

        return nbitVal;
    }

    /**
     * Switch for the client-id rewriting below; while false, both getClientIdHigh32Bit and
     * stripClientIdFlag return their input unchanged.
     */
    private static boolean clientIdFlagEnabled; //默认不支持

    // 在clientId的高16位加入imei或time信息，并置上0x4000_0000_0000_0000标志
    public static long getClientIdHigh32Bit(long srcClientId) {
        // Returns the input unchanged when rewriting is off or when the id already has bits set
        // above bit 47.
        long resId = srcClientId;

        if (!clientIdFlagEnabled) {
            return srcClientId; // 修改clientId生成，默认不支持
        }

        // 高16位为0时才转换
        if ((~0xffffffffffffL & srcClientId) == 0L) {
            // Runs only for ids that fit in 48 bits; only then are readImei and the cached id
            // consulted.
            long val1 = getClientIdHigh16Bit(readImei());
            long val2 = 0xffffffffffffL & srcClientId;

            // val1 has no bits in the low 48 and val2 none above them, so this sum equals a
            // bitwise OR of the two.
            resId = val1 + val2;
            // Bit 62 marks a rewritten id; stripClientIdFlag tests this bit.
            resId |= 0x4000000000000000L;

            DebugLog.f("", "getClientIdHigh32Bit dest clinetid:" + resId + " " + Long.toHexString(resId) + " = "
                    + Long.toHexString(val1) + "+ " + Long.toHexString(srcClientId)
                    + " " + val1 + srcClientId + " " + val2 + " " + (resId - val1));

        }
        return resId;
    }

    // 去掉clientId高16位的附加信息
    public static long stripClientIdFlag(long srcClientId) {
        // Returns the id untouched while rewriting is off.
        if (!clientIdFlagEnabled) {
            return srcClientId; // 修改clientId生成，默认不支持
        }

        long id = srcClientId;
        // The mask isolates bit 62, so the test holds exactly when it is set; the id then keeps
        // only its low 48 bits, dropping the flag and the added high bits.
        if ((srcClientId & 0x4000000000000000L) > 0L) {
            id = srcClientId & 0xffffffffffffL;
        }
        return id;
    }

    /**
     * False when no Application is available; otherwise asks the platform whether READ_PHONE_STATE
     * is granted.
     */
    public static boolean hasPhoneStatePermission() {
        Application application = ApplicationProvider.getApplication();
        if (application == null) {
            return false;
        }
        // ApplicationProvider.getApplication() is called a second time here rather than reusing
        // the checked value.
        int result = ActivityCompat.checkSelfPermission(ApplicationProvider.getApplication(),
                Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is missing or the lookup yields null or empty;
     * getClientIdHigh16Bit then seeds from elapsed time.
     */
    public static String readImei() {
        String phoneIMEI = "";
        try {
            if (!hasPhoneStatePermission()) return "";
            // Below API 26 phoneIMEI keeps its initial empty value; exceptions are printed and the
            // value held so far is returned.
            if (Build.VERSION.SDK_INT >= 26) {
                phoneIMEI = SecretAccess.getImei(0);
                if ((null == phoneIMEI) || phoneIMEI.isEmpty()) return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phoneIMEI;
    }

    /**
     * Adding 128 twice adds 256 to negative bytes, so -1 gives 255 and -128 gives 128; the result
     * is always 0 to 255.
     */
    public static int unsignedByte(byte b) {
        int i = b;
        if (i < 0) {
            i += 128;
            i += 128;
        }

        return i;
    }

    /**
     * Maps server error codes 60001 to 60034 to Chinese messages; any other code yields null, so
     * callers need a fallback.
     */
    public static final String errorMessage(int code) {
        switch (code) {
            case 60001:
                return "请求参数无效";
            case 60002:
                return "请求数据包格式不正确";
            case 60003:
                return "客户端需要升级到最新版";
            case 60004:
                return "命令只能通过 TCP 请求";
            case 60005:
                return "未知命令";
            case 60006:
                return "命令未实现（或不应该用于客户端请求服务端）";
            case 60007:
                return "不能创建房间";
            case 60008:
                return "不能删除房间";
            case 60009:
                return "操作目标房间不存在或当前未创建";
            case 60010:
                return "管理员加入房间前必须（在当前连接）先创建房间";
            case 60011:
                return "房间当前无此用户";
            case 60012:
                return "当前 TCP 会话过期或被新的连接踢掉";
            case 60013:
                return "当前房间主操不在线";
            case 60014:
                return "用户当前处于掉线状态";
            case 60015:
                return "当前用户不是管理员（无法执行某些操作）";
            case 60016:
                return "房间人数满，无法再加入";
            case 60017:
                return "当前 TCP 连接的 UserID 应该保持一致，不能变更";
            case 60018:
                return "客户端需要认证身份";
            case 60019:
                return "客户端身份认证信息过期";
            case 60020:
                return "客户端身份认证签名错误";
            case 60021:
                return "服务器无法完成 Token 校验（内部错误）";
            case 60022:
                return "用户 Token 无效或过期";
            case 60023:
                return "用户需要登录（并认证）才能完成操作";
            case 60024:
                return "当前 TCP 连接已经被踢下线";
            case 60025:
                return "内部错误";
            case 60026:
                return "客户端回复的 Feedback ID 不存在";
            case 60027:
                return "客户端不在此 Feedback ID 的目标当中";
            case 60028:
                return "房间关闭倒计时";
            case 60029:
                return "服务器正在关闭（用于通知房间马上要被关闭）";
            case 60030:
                return "此会话无权进行操作（不是当前真正加入房间的会话）";
            case 60031:
                return "没有可用的房间";
            case 60032:
                return "回复客户端失败（仅用于服务器内部统计）";
            case 60033:
                return "服务已停止（全部功能无法使用）";
            case 60034:
                return "虚错误码，仅用于控制手机旧版（10.1.3 或更早）错误提示";
            default:
                return null;
        }
    }
}
