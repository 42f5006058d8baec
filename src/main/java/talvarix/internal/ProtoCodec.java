package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/** Turns protocol messages into bytes and back. */
@SdkMark(code = 58)
public final class ProtoCodec {
    static {
        SdkLoadIndicator_58.trigger();
    }

    private ProtoCodec() {
    }

    /** The message's bytes; null for a null message. */
    public static byte[] encode(ProtoMessage message) {
        return message == null ? null : message.toByteArray();
    }

    public static byte[] toBytes(ProtoMessage message) {
        return encode(message);
    }

    /** Fills into from data and gives it back; null when there is no data or it can't be read. */
    public static <T extends ProtoMessage> T decode(byte[] data, T into) {
        if (data == null || into == null) {
            return null;
        }
        try {
            into.readFrom(new JceInputStream(data));
            return into;
        } catch (RuntimeException e) {
            Logger.error("ProtoCodec", e);
            return null;
        }
    }
}
