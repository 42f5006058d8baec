package talvarix.internal;

import sdk.SdkMark;

/**
 * A command listener that handles each pushed command in onReport (also named handleResponse);
 * onError (also named handleRequest) is for a command that could not be taken.
 */
@SdkMark(code = 58)
public abstract class ReportHandler implements ConchListener {
    @Override
    public void onConch(int cmdId, long taskId, long seqNo, DataPacket packet) {
        onReport(cmdId, taskId, seqNo, packet);
    }

    public void onReport(int cmdId, long taskId, long seqNo, DataPacket packet) {
        handleResponse(cmdId, taskId, seqNo, packet);
    }

    public void handleResponse(int cmdId, long taskId, long seqNo, DataPacket packet) {
    }

    public void onError(int cmdId, long taskId, long seqNo, DataPacket packet) {
        handleRequest(cmdId, taskId, seqNo, packet);
    }

    public void handleRequest(int cmdId, long taskId, long seqNo, DataPacket packet) {
    }
}
