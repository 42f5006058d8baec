package talvarix.internal;

import sdk.SdkMark;

/**
 * Answers a request that the server pushes for a registered command: given the request id, the
 * command and the decoded request, it returns the reply (request id, command, message), or null
 * to leave it unanswered.
 */
@SdkMark(code = 58)
public interface RequestHandlerAdapter {
    Triple2<Long, Integer, ProtoMessage> handleRequest(long requestId, int cmdId, ProtoMessage request);
}
