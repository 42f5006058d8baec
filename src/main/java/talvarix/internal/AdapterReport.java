package talvarix.internal;

import sdk.SdkMark;

/** One adapter step report: the step's type code and time, the SDK version and the platform. */
@SdkMark(code = 58)
public final class AdapterReport extends ProtoMessage {
    public int typeCode;
    public long timestamp;
    public boolean persistent;
    public String versionId = "";
    public int platform;
    public String extra = "";

    @Override
    public final ProtoMessage newInit() {
        return new AdapterReport();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        typeCode = reader.readInt(typeCode, 0, true);
        timestamp = reader.readLong(timestamp, 1, false);
        persistent = reader.readBoolean(2, false);
        versionId = reader.readString(3, false);
        platform = reader.readInt(platform, 4, false);
        extra = reader.readString(5, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(typeCode, 0);
        writer.writeLong(timestamp, 1);
        writer.writeBoolean(persistent, 2);
        if (versionId != null) {
            writer.writeString(versionId, 3);
        }
        writer.writeInt(platform, 4);
        if (extra != null) {
            writer.writeString(extra, 5);
        }
    }
}
