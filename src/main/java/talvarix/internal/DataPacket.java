package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/** A command pushed by the server ("conch"): its type, how often it was sent and its payload. */
@SdkMark(code = 58)
public final class DataPacket extends ProtoMessage {
    static final byte[] DEFAULT_PAYLOAD = new byte[1];

    static {
        SdkLoadIndicator_58.trigger();
    }

    public int type = 0;
    public int count = 0;
    public byte[] payload = null;

    @Override
    public ProtoMessage newInit() {
        return new DataPacket();
    }

    @Override
    public void writeTo(StructWriter writer) {
        writer.writeInt(type, 0);
        if (count != 0) {
            writer.writeInt(count, 1);
        }
        if (payload != null) {
            writer.writeBytes(payload, 2);
        }
    }

    @Override
    public void readFrom(ProtoReader reader) {
        type = reader.readInt(type, 0, true);
        count = reader.readInt(count, 1, false);
        payload = reader.readBytes(2, false);
    }
}
