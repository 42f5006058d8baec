package talvarix.internal;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import sdk.SdkMark;

/**
 * A connection session to the SDK's server, kept by SessionManager in its main or proxy slot;
 * SharkInstance is the implementation, over a SharkEngine.
 */
@SdkMark(code = 58)
public interface Session {
    String getSharkPackage();

    WeakReference<TaskState> submitTask(int cmd, ProtoMessage req, ProtoMessage rsp, int mode, ResponseCallback observer);

    WeakReference<TaskState> submitTimed(int cmd, ProtoMessage req, ProtoMessage rsp, int mode, ResponseCallback observer, long timeout);

    WeakReference<TaskState> sendBytes(int cmd, byte[] data, int type, BinaryCallback observer);

    /** Drops the push handler of a command and returns it. */
    RequestHandlerAdapter getTaskInfo(int cmd);

    /** Registers a raw push handler for a command. */
    void requestTask(int cmd, int mode, PushHandler handler);

    /** Sends the reply to a push. */
    void reportEvent(int cmd, long timeout, int flags, byte[] data);

    /** Runs a request that another process sent through its dispatcher. */
    void handleRemoteCommand(Bundle data);

    void registerPushCallback(ProtoMessage info, RequestHandlerAdapter handler);

    void dispatchResult(GuidListener request);

    void resume();

    /** Delivers a result or push that came back from another process. */
    void handleCallback(Bundle data);
    /** A Bundle another process reported to this session: a result or push for it. */
    void report(Bundle data);
    /** The session id ("guid") the server gave this device, or null. */
    String getGuid();
    /** Stops the session's connection and its queued work. */
    void stop();
}
