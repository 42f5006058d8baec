package talvarix.internal;

import sdk.SdkMark;

/**
 * A conch waiting in ConchServiceBase's queue for its listener: the task and sequence it came
 * with, and its packet. It is a map key in pendingFlags, so it keeps identity equality.
 */
@SdkMark(code = 58)
public final class PendingConch {
    public final long taskId;
    public final long seqno;
    public final DataPacket packet;

    public PendingConch(long taskId, long seqno, DataPacket packet) {
        this.taskId = taskId;
        this.seqno = seqno;
        this.packet = packet;
    }
}
