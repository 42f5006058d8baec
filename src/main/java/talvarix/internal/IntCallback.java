package talvarix.internal;

import sdk.SdkMark;

/** The answer to a request: its sequence, result code, flags and decoded response. */
@SdkMark(code = 58)
public interface IntCallback {
    default void onResult(int seqNo, int retCode, int flags, ProtoMessage response) {
        onCompleted(seqNo, retCode, flags, response);
    }

    default void onCompleted(int seqNo, int retCode, int flags, ProtoMessage response) {
        onFinish(seqNo, retCode, flags, response);
    }

    default void onFinish(int seqNo, int retCode, int flags, ProtoMessage response) {
    }
}
