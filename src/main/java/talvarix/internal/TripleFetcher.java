package talvarix.internal;

import dualsim.common.Triple;
import sdk.SdkMark;

/** Answers a decoded server request: (request id, result code, reply message). */
@SdkMark(code = 58)
public interface TripleFetcher {
    Triple<Long, Integer, ProtoMessage> fetch(long requestId, int commandId, ProtoMessage request);
}
