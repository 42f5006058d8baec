/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

/** A network channel ("shark") that the host lends the SDK instead of the SDK's own. */
public interface IOuterSharkInterface {
    interface ISharkCallBackPro {
        void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, byte[] data);
    }

    interface ISharkPushListenerPro {
        Triple<Long, Integer, byte[]> onRecvPush(int cmdId, long pushId, int seqNo, byte[] data);
    }

    interface IConchPushListener {
        void onRecvPush(int seqNo, long taskId, long taskSeqno, byte[] data);
    }

    String getGuid();

    String getVid();

    void pullConch(int cmdId);

    void registerConchPush(int cmdId, IConchPushListener listener);

    void registerSharkPush(int cmdId, int flag, ISharkPushListenerPro listener);

    void reportConchResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int localResult, int remoteResult);

    void sendShark(int cmdId, byte[] body, int flag, ISharkCallBackPro callback);

    void sendShark(int cmdId, byte[] body, int flag, ISharkCallBackPro callback, long timeout);

    void sendSharkPushResult(int seqNo, long pushId, int cmdId, byte[] body);

    void unRegisterConchPush(int cmdId);

    void unregisterSharkPush(int cmdId);
}
