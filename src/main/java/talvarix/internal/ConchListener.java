package talvarix.internal;

import sdk.SdkMark;

/** Receives the commands ("conch") that the server pushed for the command ids it listens to. */
@SdkMark(code = 58)
public interface ConchListener {
    void onConch(int cmdId, long taskId, long seqNo, DataPacket packet);
}
