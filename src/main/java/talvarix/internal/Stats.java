package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The report of one conch: its task and sequence, the packet's type and count, and a flag (1
 * delivered, 3 a batch without items). ItemContainer carries a list of them as commands 13 and
 * 10010.
 */
@SdkMark(code = 58)
public final class Stats extends ProtoMessage {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public long taskId = 0L;
    public long seqno = 0L;
    public int type = 0;
    public int count = 0;
    public int flag = 0;

    @Override
    public ProtoMessage newInit() {
        return new Stats();
    }

    @Override
    public void writeTo(StructWriter writer) {
        writer.writeLong(taskId, 0);
        writer.writeLong(seqno, 1);
        writer.writeInt(type, 2);
        writer.writeInt(count, 3);
        writer.writeInt(flag, 4);
    }

    @Override
    public void readFrom(ProtoReader reader) {
        taskId = reader.readLong(taskId, 0, false);
        seqno = reader.readLong(seqno, 1, false);
        type = reader.readInt(type, 2, false);
        count = reader.readInt(count, 3, false);
        flag = reader.readInt(flag, 4, false);
    }
}
