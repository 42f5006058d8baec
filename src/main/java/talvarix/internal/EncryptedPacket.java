/*
 * Describes one packet as a tagged message with a required sequence at tag 0 and optional offset,
 * length and checksum ints. It also has two optional byte arrays and an optional nested
 * TimestampValue, and readFrom and writeTo use the same tag numbers. PacketBatch carries a list of
 * these at its tag 3, so a change to the tags here changes that list's encoding too.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class EncryptedPacket extends BaseMessage {
    // 静态默认实例
    static byte[] defaultKeyBytes;          // 单字节数组
    static TimestampValue defaultInnerValue; // 读取时使用的默认实例
    static byte[] defaultIvBytes;           // 单字节数组

    static {
        SdkLoadIndicator_58.trigger();
        defaultKeyBytes = new byte[1];
        defaultKeyBytes[0] = 0;
        defaultInnerValue = new TimestampValue();
        defaultIvBytes = new byte[1];
        defaultIvBytes[0] = 0;
    }

    public int sequence = 0;

    public int offset = 0;

    public int length = 0;

    public byte[] keyBytes = null;

    public TimestampValue innerValue = null;

    public byte[] ivBytes = null;

    public int checksum = 0;

    @Override
    public final BaseMessage newInit() {
        return new EncryptedPacket();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 参数说明：默认值, 标签, 是否必需
        sequence = jceStream.readInt(sequence, 0, true);              // 必需字段
        offset = jceStream.readInt(offset, 1, false);                 // 可选字段
        length = jceStream.readInt(length, 2, false);                 // 可选字段
        keyBytes = jceStream.readBytes(3, false);            // 可选字节数组
        // The shared static TimestampValue is passed as the template for the nested struct, and
        // the cast expects the result to be a TimestampValue.
        innerValue = (TimestampValue) jceStream.readStruct(defaultInnerValue, 4, false); // 可选结构体
        ivBytes = jceStream.readBytes(5, false);             // 可选字节数组
        checksum = jceStream.readInt(checksum, 6, false);             // 可选字段
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 参数说明：字段值, 标签
        jceStream.writeInt(sequence, 0);                     // 必需

        // 跳过0值
        if (0 != offset) {
            jceStream.writeInt(offset, 1);
        }

        // 跳过0值
        if (0 != length) {
            jceStream.writeInt(length, 2);
        }

        // 跳过null
        if (null != keyBytes) {
            jceStream.writeBytes(keyBytes, 3);
        }

        // 跳过null
        if (null != innerValue) {
            jceStream.writeStruct(innerValue, 4);
        }

        // 跳过null
        if (null != ivBytes) {
            jceStream.writeBytes(ivBytes, 5);
        }

        // 跳过0值
        if (0 != checksum) {
            jceStream.writeInt(checksum, 6);
        }
    }
}
