package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The result of one conch that ConchRequester.reportResult queues; ItemListMessage sends a list
 * of them as command 21. flags says which of conchType, errorCode and channel holds the extra
 * value.
 */
@SdkMark(code = 58)
public final class ConchReportRequest extends ProtoMessage {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public long uin = 0L;
    public long sessionId = 0L;
    public int retryCount = 0;
    public int resultCode = 0;
    public int flags = 0;
    public int conchType = 0;
    public int errorCode = 0;
    public int channel = 0;

    @Override
    public ProtoMessage newInit() {
        return new ConchReportRequest();
    }

    @Override
    public void writeTo(StructWriter writer) {
        writer.writeLong(uin, 0);
        writer.writeLong(sessionId, 1);
        writer.writeInt(retryCount, 2);
        writer.writeInt(resultCode, 3);
        writer.writeInt(flags, 4);
        writer.writeInt(conchType, 5);
        writer.writeInt(errorCode, 6);
        writer.writeInt(channel, 7);
    }

    @Override
    public void readFrom(ProtoReader reader) {
        uin = reader.readLong(uin, 0, false);
        sessionId = reader.readLong(sessionId, 1, false);
        retryCount = reader.readInt(retryCount, 2, false);
        resultCode = reader.readInt(resultCode, 3, false);
        flags = reader.readInt(flags, 4, false);
        conchType = reader.readInt(conchType, 5, false);
        errorCode = reader.readInt(errorCode, 6, false);
        channel = reader.readInt(channel, 7, false);
    }
}
