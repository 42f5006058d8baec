/*
 * Per-instance entry point that wires the configured components together and routes requests. With
 * forceHttp set and bit 0x1000 clear in the flags, a request is queued on the ProcessProxy;
 * otherwise it goes to the EventDispatcher. Push registration follows the same forceHttp split. On
 * first use it also starts a looper thread for the ProcessProxy and two handler threads that run
 * posted runnables. Its list queries are backed by the logger's data source and use config.flags.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SharkEngine {
    private static String logTag;
    boolean started = true;
    boolean enabled = true;
    // Whether requests may go over the TCP connection; when false they all take HTTP.
    boolean tcpEnabled = true;
    private Looper looper = null;
    private Handler callbackHandler = null;
    private Handler outerCallbackHandler = null;
    public EventDispatcher eventDispatcher;
    public ProcessProxy dispatcher;
    public SharkManager.Builder config;
    public CipherProvider router;
    public EventTracker heartbeat;

    static {
        SdkLoadIndicator_58.trigger();
        logTag = "SharkImpl";
    }

    /**
     * The config is stored before ProcessProxy is built, because that constructor reads
     * engine.config and calls getLooper(), which names its thread from config.instanceName. The
     * socket factory is set first so SocketRegistry.getInstance() has a factory to use.
     */
    public SharkEngine(SharkManager.Builder config) {

        logTag = logTag + "-" + config.instanceName;
        SocketRegistry.setFactory(config.netConfig);
        this.config = config;
        config.logger.session.sessionConfig.cipher = config.encryptor;
        this.router = config.netConfig.createCryptor();
        this.eventDispatcher = new EventDispatcher(config.context, config.logger, this);
        this.dispatcher = new ProcessProxy(config.logger, this);
        this.heartbeat = new EventTracker(config.logger, this);
    }

    public final List<String> queryIndexedList() {
        AbstractDataSource dataSource = this.config.logger.getDataSource();
        int flags = this.config.flags;
        NetworkTypeProbe.getDefaultSlot();
        return dataSource.getValues(flags);
    }

    public final List<String> queryFilteredList() {
        // Passes the default slot to the data source as well as config.flags.
        return this.config.logger.getDataSource().getRangeItems(this.config.flags, NetworkTypeProbe.getDefaultSlot());
    }

    public final List<String> queryAltList() {
        AbstractDataSource dataSource = this.config.logger.getDataSource();
        int flags = this.config.flags;
        NetworkTypeProbe.getDefaultSlot();
        return dataSource.getSubItems(flags);
    }

    public final String getKey() {
        return this.config.sharkPkg + "-" + this.config.instanceName;
    }

    /**
     * Returns null when the request is queued on the ProcessProxy; otherwise it returns whatever
     * EventDispatcher.dispatchRequest returns.
     */
    public final WeakReference<TaskState> sendRequest(int callerPid, int instanceNo, int requestId, long callerIdent, long extId, int cmdId, ProtoMessage requestData, byte[] rawData, ProtoMessage responseData, int flags, ResponseCallback callback, PushStatusCallback callBack, long timeout, long requestHeaderId, int requestFlags) {
        String apiName = null;
        // apiName is taken from the payload headers when requestData is a PayloadMessage; any
        // exception there leaves it null.
        if (requestData != null && requestData instanceof PayloadMessage) {
            try {
                PayloadMessage recReqData = (PayloadMessage) requestData;
                apiName = String.valueOf(recReqData.info.headers);
            } catch (Exception e) {
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" cmdId: ").append(cmdId).append(" apiName: ").append(apiName).append(" callerIdent: ").append(extId).append(" myPid: ").append(Process.myPid()).append(", call from pid: ").append(callerPid).append(" ipcSeqNo: ").append(instanceNo).append(" flag: ").append(flags).append(" callBackTimeout: ").append(timeout);
        // On the queued path, requestId fills the PendingRequest's pushSeqNo slot, callerIdent its
        // pushHeaderId, extId its callerIdent and requestHeaderId its pushHeaderTime. requestFlags
        // becomes dataType after construction, and message 1 then moves the request into a send
        // batch.
        if (this.config.forceHttp && (0x1000 & flags) == 0) {
            ProcessProxy proxy = this.dispatcher;
            ProcessProxy processProxy = proxy;
            ProcessProxy.PendingRequest toSend = proxy.new PendingRequest(processProxy.idGenerator.next(), requestId, callerIdent, extId, cmdId, requestData, rawData, responseData, flags, callback, timeout, requestHeaderId);
            toSend.dataType = requestFlags;
            synchronized (processProxy.lock) {
                processProxy.pendingRequests.add(toSend);
            }
            processProxy.workHandler.sendEmptyMessage(1);
            return null;
        } else {
            int targetFlag = flags;
            // 0xa00 is 0x800 | 0x200, so the test is simply that neither bit is set. Example:
            // flags 0x10 with autoStart off becomes 0x210, while flags 0x800 stays unchanged.
            if (!this.config.autoStart && (0x800 & flags) == 0 && (0xa00 & flags) == 0 && (0x200 & flags) == 0) {
                targetFlag = flags | 0x200;
            }
            return this.eventDispatcher.dispatchRequest(callerPid, instanceNo, requestId, callerIdent, extId, cmdId, requestData, rawData, responseData, targetFlag, callback, callBack, timeout, requestHeaderId, requestFlags);
        }
    }

    /**
     * Same-process request: the caller pid is this process, instance, request id and caller ident
     * are 0, extId is 1, there is no raw data, and the timeout is 60000 ms.
     */
    public final WeakReference<TaskState> sendSimple(int cmdId, ProtoMessage requestData, ProtoMessage responseData, int flags, ResponseCallback callback) {
        return sendRequest(Process.myPid(), 0, 0, 0, 1, cmdId, requestData, null, responseData, flags, callback, null, 60000, 0, 0);
    }

    public final WeakReference<TaskState> sendWithTimeout(int cmdId, ProtoMessage requestData, ProtoMessage responseData, int flags, ResponseCallback callback, long timeout) {
        return sendRequest(Process.myPid(), 0, 0, 0, 1, cmdId, requestData, null, responseData, flags, callback, null, timeout, 0, 0);
    }

    /**
     * Sends rawData in place of a request message, with no response template.
     */
    public final WeakReference<TaskState> sendRaw(int cmdId, byte[] rawData, int flags, BinaryCallback callback, long timeout) {
        return sendRequest(Process.myPid(), 0, 0, 0, 1, cmdId, null, rawData, null, flags, callback, null, timeout, 0, 0);
    }

    /**
     * Removes the push handler for cmdId from whichever side holds it: the EventDispatcher
     * normally, or the ProcessProxy when forceHttp is set. flags matters only in the latter case.
     */
    public final RequestHandlerAdapter takeResponse(int cmdId, int flags) {
        if (!this.config.forceHttp) {
            return this.eventDispatcher.takeCallback(cmdId);
        }
        return this.dispatcher.unregisterPush(cmdId, flags);
    }

    /**
     * Does nothing unless autoStart is set; it registers with caller ident 0 and the boolean
     * false.
     */
    public final void registerCallback(int cmdId, ProtoMessage responseData, RequestHandlerAdapter handler) {
        if (!this.config.autoStart) {
            return;
        }
        this.eventDispatcher.registerPushDirect(0, cmdId, responseData, handler, false);
    }

    /**
     * With forceHttp, the registration goes through ProcessProxy.registerPush with flags and any
     * exception is dropped. Otherwise flag is passed to the EventDispatcher and flags is not used.
     */
    public final void registerCallbackWithTimeout(long callerIdent, int cmdId, ProtoMessage responseData, int flags, RequestHandlerAdapter handler, boolean flag) {
        if (!this.config.forceHttp) {
            this.eventDispatcher.registerPushDirect(callerIdent, cmdId, responseData, handler, flag);
            return;
        }
        try {
            this.dispatcher.registerPush(callerIdent, cmdId, responseData, flags, handler);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the handler thread on the first call under the engine's monitor, so concurrent first
     * calls build only one. Later runnables reuse it and run in post order on that thread.
     */
    public final void postToCallbackQueue(Runnable runnable) {
        synchronized (this) {
            if (this.callbackHandler == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Shark-Callback-Queue-").append(this.config.instanceName);
                HandlerThread handlerThread = ThreadUtils.newHandlerThread(sb.toString(), -1);
                handlerThread.start();
                this.callbackHandler = new Handler(handlerThread.getLooper());
            }
        }
        this.callbackHandler.post(runnable);
    }

    public final List<String> getCachedList() {
        NetworkTypeProbe.getDefaultSlot();
        List<String> list = new ArrayList<>();
        if (list.size() == 0) {
            return queryAltList();
        }
        return list;
    }

    public final List<String> queryOuterList() {
        return this.config.logger.getDataSource().getPairKeys(this.config.flags, NetworkTypeProbe.getDefaultSlot());
    }

    public final int getStatus() {
        return this.config.logger.getDataSource().getMaxCount();
    }

    public final List<String> queryAllItems() {
        AbstractDataSource dataSource = this.config.logger.getDataSource();
        int flags = this.config.flags;
        NetworkTypeProbe.getDefaultSlot();
        return dataSource.getKeys(flags);
    }

    /**
     * Same lazy pattern as postToCallbackQueue but on a separate thread; deliverResponse uses it
     * for requests whose type bits are 16.
     */
    public final void postToOuterQueue(Runnable runnable) {
        synchronized (this) {
            if (this.outerCallbackHandler == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Shark-Callback-Queue-Outer-").append(this.config.instanceName);
                HandlerThread handlerThread = ThreadUtils.newHandlerThread(sb.toString(), -1);
                handlerThread.start();
                this.outerCallbackHandler = new Handler(handlerThread.getLooper());
            }
        }
        this.outerCallbackHandler.post(runnable);
    }

    public final List<String> queryFallbackList() {
        AbstractDataSource dataSource = this.config.logger.getDataSource();
        int flags = this.config.flags;
        NetworkTypeProbe.getDefaultSlot();
        return dataSource.getItemsByIndex(flags);
    }

    public final void flushPending() {
        // Flushes the EventDispatcher only when autoRetry is configured.
        if (this.config.autoRetry) {
            this.eventDispatcher.flush();
        }
    }

    public final List<String> getListOrFallback() {
        NetworkTypeProbe.getDefaultSlot();
        List<String> list = new ArrayList<>();
        if (list.size() == 0) {
            return queryFallbackList();
        }
        return list;
    }

    /**
     * Starts one named looper thread on the first call. HandlerThread.getLooper() waits until that
     * thread's looper exists, so the returned value is ready for handlers such as ProcessProxy's
     * WorkHandler.
     */
    public final Looper getLooper() {
        synchronized (this) {
            if (this.looper == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Shark-Looper-").append(this.config.instanceName);
                HandlerThread handlerThread = ThreadUtils.newHandlerThread(sb.toString(), -1);
                handlerThread.start();
                this.looper = handlerThread.getLooper();
            }
        }
        return this.looper;
    }

    public final List<String> queryLastList() {
        AbstractDataSource dataSource = this.config.logger.getDataSource();
        int flags = this.config.flags;
        NetworkTypeProbe.getDefaultSlot();
        return dataSource.getGroup(flags);
    }
}
