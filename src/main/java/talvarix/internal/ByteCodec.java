package talvarix.internal;

import sdk.SdkMark;

/** Protocol messages as bytes (the codec that the connection layer uses). */
@SdkMark(code = 58)
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] encode(ProtoMessage message) {
        return ProtoCodec.encode(message);
    }

    public static <T extends ProtoMessage> T decode(byte[] data, T into) {
        return ProtoCodec.decode(data, into);
    }

    /** Like decode; with strict, bytes that can't be read throw instead of giving null. */
    public static <T extends ProtoMessage> T decode(byte[] data, T into, boolean strict) {
        if (!strict || data == null || into == null) {
            return decode(data, into);
        }
        into.readFrom(new JceInputStream(data));
        return into;
    }
}
