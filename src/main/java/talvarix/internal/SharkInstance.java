/*
 * Session implementation that hands each call to one SharkEngine built from the manager's Builder.
 * Calls made in this process go straight to the engine. Bundles from another process are decoded
 * by their "s.rt" code and replayed on the engine through the dispatcher, and forwarder objects
 * carry results back under the caller's key.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.lang.ref.WeakReference;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SharkInstance implements Session {
    /**
     * Set by initContext and read by getPermission and by SharkManager.builder when no context is
     * passed; it is null until then.
     */
    public static Context appContext;
    private long nextId = 1L;
    public SharkEngine core;

    static {
        SdkLoadIndicator_58.trigger();
    }

    SharkInstance(SharkManager.Builder configure) {
        this.core = new SharkEngine(configure);
    }

    /**
     * 一个app仅需要持有一个application context即可
     *
     * @param context application context
     */
    public static void initContext(Context context) {
        // Only the first call stores anything, and later calls keep the first application context
        // even if given another one. A null context throws NullPointerException while appContext
        // is still unset.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static String getPermission() {
        // initContext must have run first, because a null appContext throws here. For example,
        // package a.b gives a.b.permission.TMF_SHARK.
        return String.format("%s.permission.TMF_SHARK", appContext.getPackageName());
    }

    /**
     * 获取shark的包名。
     */
    @Override
    public final String getSharkPackage() {
        return this.core.config.sharkPkg;
    }

    @Override
    public final WeakReference<TaskState> submitTask(int cmd, ProtoMessage req,
                                                    ProtoMessage rsp, int mode,
                                                    ResponseCallback observer) {
        return submitTimed(cmd, req, rsp, mode, observer, 0L);
    }

    @Override
    public final WeakReference<TaskState> submitTimed(int cmd, ProtoMessage req,
                                                      ProtoMessage rsp, int mode,
                                                      ResponseCallback observer, long timeout) {
        return this.core.sendWithTimeout(cmd, req, rsp, mode, observer, timeout);
    }

    @Override
    public final WeakReference<TaskState> sendBytes(int cmd, byte[] data, int type,
                                                    BinaryCallback observer) {
        // Raw sends always pass a fixed timeout value of 10000L, so callers cannot choose one.
        return this.core.sendRaw(cmd, data, type, observer, 10000L);
    }

    @Override
    public final RequestHandlerAdapter getTaskInfo(int mode) {
        return this.core.takeResponse(mode, 0);
    }

    @Override
    public final void requestTask(int cmd, int mode, PushHandler handler) {
        // Registers the handler under nextId with no request message. The final false separates
        // this local registration from the remote one in handleRemoteCommand, which passes true.
        this.core.registerCallbackWithTimeout(this.nextId, cmd, null, mode, handler, false);
    }

    @Override
    public final void reportEvent(int cmd, long timeout, int flags, byte[] data) {
        this.core.sendRequest(android.os.Process.myPid(), 0, cmd, timeout, this.nextId, flags,
                null, data, null, 1073741824, null, null, 0L,
                0L, 0);
    }

    @Override
    public final void handleRemoteCommand(Bundle data) {
        ProcessProxy instance = this.core.dispatcher;
        // Bundle.getInt returns 0 when "s.rt" is absent, which matches no case, so such a Bundle
        // is ignored.
        int resultType = data.getInt("s.rt");
        switch (resultType) {
            case 3:
                int deleteCmd = data.getInt("s.cm");
                int deleteMode = data.getInt("s.f");
                instance.engine.takeResponse(deleteCmd, deleteMode);
                break;
            case 2:
                // A missing caller key falls back to the literal "not set", so the forwarder is
                // still built and registered.
                String regKey = data.getString("s.cia", "not set");
                long regTaskId = data.getLong("s.ci");
                int regCmd = data.getInt("s.cm");
                int regMode = data.getInt("s.f");
                PushForwarder forwarder = new PushForwarder(instance, regKey);
                // true marks the registration as made on behalf of another process, unlike the
                // false used by requestTask and registerPushCallback.
                instance.engine.registerCallbackWithTimeout(regTaskId, regCmd, null, regMode, forwarder, true);
                break;
            case 1:
                String infoKey = data.getString("s.cia", "not set");
                int reqPid = data.getInt("s.pid");
                int reqSessionId = data.getInt("s.isn");
                int reqCmd = data.getInt("s.cm");
                long reqTaskId = data.getLong("s.ci");
                int reqPushSession = data.getInt("s.psn");
                long reqPushTaskId = data.getLong("s.phid");
                byte[] reqInfoBytes = data.getByteArray("s.rqd");
                int reqModeBit = data.getInt("s.f");
                long reqTimeout = data.getLong("s.t");
                long reqPushTimeout = data.getLong("s.pht");
                int reqHandlerHashKey = data.getInt("s.dt");
                ResponseForwarder responseForwarder = new ResponseForwarder(instance, infoKey);
                instance.engine.sendRequest(
                        reqPid, reqSessionId, reqPushSession, reqPushTaskId, reqTaskId, reqCmd,
                        null, reqInfoBytes, null, reqModeBit, responseForwarder,
                        responseForwarder, reqTimeout, reqPushTimeout, reqHandlerHashKey);
                break;
        }
    }

    @Override
    public final void registerPushCallback(ProtoMessage info, RequestHandlerAdapter handler) {
        // Push callbacks are always registered for command 10010 with mode 2, with info as the
        // request message.
        this.core.registerCallbackWithTimeout(this.nextId, 10010, info, 2, handler, false);
    }

    @Override
    public final void dispatchResult(GuidListener request) {
        EventDispatcher queue = this.core.eventDispatcher;
        // Before the dispatcher has started, the request is queued and pending is set to true.
        // After the start, it goes straight to the worker with true.
        if (queue.started) {
            queue.worker.requestVid(request, true);
        } else {
            queue.enqueue(request);
            queue.pending = true;
        }
    }

    @Override
    public final void resume() {
        this.core.flushPending();
    }

    @Override
    public final void report(Bundle data) {
        handleCallback(data);
    }

    @Override
    public final String getGuid() {
        return this.core.config.logger.getSessionId();
    }

    @Override
    public final void stop() {
        this.core.eventDispatcher.stop();
    }

    @Override
    public final void handleCallback(Bundle data) {
        ProcessProxy instance = this.core.dispatcher;
        int resultType = data.getInt("s.rt");
        switch (resultType) {
            case 100: {
                int callBackPid = data.getInt("s.pid");
                int callBackPushSessionId = data.getInt("s.isn");
                int callBackIpcSessionId = data.getInt("s.sn");
                int callBackCmd = data.getInt("s.cm");
                int callBackErrorCode = data.getInt("s.rc");
                int callBackInternalErrorCode = data.getInt("s.drc");
                byte[] callBackPushHeader = data.getByteArray("s.rpd");
                // Case 100 delivers a response only when the Bundle's pid equals the dispatcher's
                // pid, so results meant for another process are dropped here.
                if (instance.pid == callBackPid) {
                    instance.deliverResponse(callBackPushSessionId, callBackIpcSessionId, callBackCmd, callBackPushHeader, callBackErrorCode, callBackInternalErrorCode);
                }
                break;
            }
            case 101: {
                int pushIpcSessionId = data.getInt("s.sn");
                int pushCmd = data.getInt("s.cm");
                long pushTaskId = data.getLong("s.phid");
                byte[] pushHeader = data.getByteArray("s.phd");
                // Case 101 looks up the callback pair registered for the pushed command. If there
                // is no pair, or its second element is null, the push is dropped; otherwise
                // delivery runs as a DispatchTask on the engine's outer queue.
                Pair cb = instance.pushCallbacks.get(pushCmd);
                if (cb != null && cb.second != null) {
                    instance.engine.postToOuterQueue(new DispatchTask(instance, cb, pushIpcSessionId, pushTaskId, pushCmd, pushHeader));
                }
                break;
            }
        }
    }
}
