package talvarix.internal;

import sdk.SdkMark;

/** A report log entry: its type, time, version and id, labels, and its data. */
@SdkMark(code = 58)
public final class LogMessage extends ProtoMessage {
    public int msgType;
    public long timestamp;
    public int version;
    public String msgId = "";
    public String msgTypeLabel = "";
    public String msgSubType = "";
    public String msgContent = "";
    public String code = "";
    public byte[] msgData;

    @Override
    public final ProtoMessage newInit() {
        return new LogMessage();
    }

    @Override
    public final void readFrom(ProtoReader reader) {
        msgType = reader.readInt(msgType, 0, true);
        timestamp = reader.readLong(timestamp, 1, false);
        version = reader.readInt(version, 2, false);
        msgId = reader.readString(3, false);
        msgTypeLabel = reader.readString(4, false);
        msgSubType = reader.readString(5, false);
        msgContent = reader.readString(6, false);
        code = reader.readString(7, false);
        msgData = reader.readBytes(8, false);
    }

    @Override
    public final void writeTo(StructWriter writer) {
        writer.writeInt(msgType, 0);
        writer.writeLong(timestamp, 1);
        writer.writeInt(version, 2);
        writeText(writer, msgId, 3);
        writeText(writer, msgTypeLabel, 4);
        writeText(writer, msgSubType, 5);
        writeText(writer, msgContent, 6);
        writeText(writer, code, 7);
        if (msgData != null) {
            writer.writeBytes(msgData, 8);
        }
    }

    private static void writeText(StructWriter writer, String text, int tag) {
        if (text != null) {
            writer.writeString(text, tag);
        }
    }
}
