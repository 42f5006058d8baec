package talvarix.internal;

import sdk.SdkMark;

/**
 * The answer to a request sent through SharkEngine: the command, the transport's result code, the
 * server's own code and the decoded response (null on failure).
 */
@SdkMark(code = 58)
public interface ResponseCallback {
    void onResult(int cmdId, int resultCode, int subCode, ProtoMessage response);
}
