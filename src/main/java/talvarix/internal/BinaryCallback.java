package talvarix.internal;

import sdk.SdkMark;

/**
 * A ResponseCallback that takes the response's raw bytes: ProcessProxy hands them to onBinary
 * without decoding them.
 */
@SdkMark(code = 58)
public abstract class BinaryCallback implements ResponseCallback {
    public abstract void onBinary(int pid, int cmdId, int resultCode, int subCode, byte[] payload);
}
