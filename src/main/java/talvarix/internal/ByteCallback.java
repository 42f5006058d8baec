package talvarix.internal;

import sdk.SdkMark;

/** The raw answer to a request: its ids, status and the payload bytes. */
@SdkMark(code = 58)
public interface ByteCallback {
    void onResult(int seqNo, int commandId, int channelId, int status, byte[] payload);
}
