package talvarix.internal;

import sdk.SdkMark;

/**
 * A registered push handler that takes the push's raw bytes: DispatchTask hands them to handlePush
 * undecoded, and sends its reply (request id, command, payload) back; null sends none.
 */
@SdkMark(code = 58)
public abstract class PushHandler implements RequestHandlerAdapter {
    public abstract Triple2<Long, Integer, byte[]> handlePush(int seqNo, long pushHeaderId, int cmdId, byte[] data);

    /** Not asked: DispatchTask gives a PushHandler the raw bytes instead. */
    @Override
    public Triple2<Long, Integer, ProtoMessage> handleRequest(long requestId, int cmdId, ProtoMessage request) {
        return null;
    }
}
