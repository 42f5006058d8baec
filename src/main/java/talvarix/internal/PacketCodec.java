package talvarix.internal;

import sdk.SdkMark;

/** Frames report data: a mode byte, then the data (mode 1: zlib-compressed, else as it is). */
@SdkMark(code = 58)
public final class PacketCodec {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ZLIB = 1;

    private PacketCodec() {
    }

    /** Null when compressing fails. */
    public static byte[] wrap(byte[] data, int mode) {
        byte[] body = mode == MODE_ZLIB ? ZlibUtil.compress(data) : data;
        if (body == null) {
            return null;
        }
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) mode;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }
}
