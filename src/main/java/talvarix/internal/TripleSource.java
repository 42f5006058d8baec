package talvarix.internal;

import dualsim.common.Triple;
import sdk.SdkMark;

/** Answers a pushed command: (request id, result code, reply bytes), or null for no reply. */
@SdkMark(code = 58)
public interface TripleSource {
    Triple<Long, Integer, byte[]> provide(int commandId, long requestId, int code, byte[] payload);
}
