package talvarix.internal;

import sdk.SdkMark;

/**
 * A ResponseCallback for a request made on behalf of another process: besides the decoded result
 * it takes the raw one with the caller's process id and sequence numbers, to send it back.
 */
@SdkMark(code = 58)
public interface PushStatusCallback extends ResponseCallback {
    void onPushStatus(int pid, int instanceNo, int seqNo, int cmdId, int resultCode, int subCode, byte[] payload);
}
