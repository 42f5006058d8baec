/*
 * Queues requests for sending through the IPC bridge, tracks them until a reply or timeout, and
 * keeps push registrations per command id. Senders add a PendingRequest under lock and post
 * message 1. The WorkHandler then moves the batch into inFlightRequests, keyed by sessionNo, and
 * submits a PendingBatchTask, which sends each request as a Bundle and arms a timeout message 2.
 * deliverResponse removes the in-flight entry, so whichever of reply or timeout comes first
 * reaches the callback.
 */
package talvarix.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ProcessProxy {
    /**
     * Guards pendingRequests, inFlightRequests and pushCallbacks; DispatchTask and SharkEngine
     * also take it before adding to pendingRequests.
     */
    final Object lock = new Object();
    ExecutorService executor;
    private ChannelState channelState;
    public SharkEngine engine;
    Handler workHandler;
    public int pid;
    IdGenerator idGenerator;
    BaseDispatcher ipcBridge;
    ArrayList<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Requests already handed to a batch, keyed by sessionNo; an entry is removed by the first
     * deliverResponse for that number.
     */
    Map<Integer, PendingRequest> inFlightRequests = new HashMap<>();
    /**
     * Maps a command id to its (response template, handler) pair; registerPush keeps only the
     * first registration per id.
     */
    public Map<Integer, Pair<ProtoMessage, RequestHandlerAdapter>> pushCallbacks = new HashMap();

    static {
        SdkLoadIndicator_58.trigger();
    }

    @SdkMark( code = 58 )
    final class PendingRequest {
        int sessionNo;
        int pushSeqNo;
        long pushHeaderId;
        int cmdId;
        long callerIdent;
        ProtoMessage requestData;
        byte[] requestBytes;
        ProtoMessage responseData;
        int flags;
        ResponseCallback callback;
        long timeoutMs;
        long pushHeaderTime;
        long createdAt = System.currentTimeMillis();
        int dataType = 0;

        PendingRequest(int sessionNo, int pushSeqNo, long pushHeaderId, long callerIdent, int cmdId, ProtoMessage requestData, byte[] requestBytes, ProtoMessage responseData, int flags, ResponseCallback callback, long timeoutMs, long pushHeaderTime) {
            this.sessionNo = sessionNo;
            this.pushSeqNo = pushSeqNo;
            this.pushHeaderId = pushHeaderId;
            this.cmdId = cmdId;
            this.callerIdent = callerIdent;
            this.requestData = requestData;
            this.requestBytes = requestBytes;
            this.responseData = responseData;
            this.flags = flags;
            this.callback = callback;
            this.timeoutMs = timeoutMs;
            this.pushHeaderTime = pushHeaderTime;
        }
    }

    @SdkMark( code = 58 )
    final class PendingBatchTask extends NamedTask {
        List<PendingRequest> batch = new ArrayList();

        PendingBatchTask() {}

        @Override
        public final void execute() {
            // Connectivity is checked once per batch; when offline, every request in the batch
            // fails with -1000002 without being sent.
            boolean isConnected = NetworkUtil.isConnected();
            for (PendingRequest pndRes : batch) {
                if (!isConnected) {
                    deliverResponse(pndRes.sessionNo, 0, pndRes.cmdId, null, -1000002, 0);
                } else {
                    // Example: a timeoutMs of 30000 on a request created 40000 ms ago gives 40000
                    // >= 30000, so it fails unsent with -1000017. A timeoutMs of 0 or less uses
                    // the 605000 ms window instead.
                    long elapsed = Math.abs(System.currentTimeMillis() - pndRes.createdAt);
                    long window = pndRes.timeoutMs > 0 ? pndRes.timeoutMs : 605000L;
                    if (elapsed >= window) {
                        deliverResponse(pndRes.sessionNo, 0, pndRes.cmdId, null, -1000017, 0);
                    } else {
                        // The timer runs 5000 ms past a positive timeout, so 30000 gives 35000;
                        // otherwise it is 605000. When it fires, message 2 fails the request
                        // unless a reply arrived first.
                        long winSec = pndRes.timeoutMs > 0 ? pndRes.timeoutMs + 5000 : 605000L;
                        Message timeoutMsg = Message.obtain(workHandler, 2, pndRes);
                        workHandler.sendMessageDelayed(timeoutMsg, winSec);
                        byte[] encodedData = pndRes.requestBytes != null ? pndRes.requestBytes : ByteCodec.encode(pndRes.requestData);
                        // s.rt marks the bundle kind: the senders here use 1 for a request, 2 for
                        // push registration and 3 for unregistration, and the forwarders use 100
                        // and 101.
                        Bundle regReq = new Bundle();
                        regReq.putInt("s.rt", 1);
                        regReq.putInt("s.pid", pid);
                        regReq.putInt("s.cm", pndRes.cmdId);
                        regReq.putLong("s.ci", pndRes.callerIdent);
                        regReq.putInt("s.isn", pndRes.sessionNo);
                        regReq.putInt("s.psn", pndRes.pushSeqNo);
                        regReq.putLong("s.phid", pndRes.pushHeaderId);
                        regReq.putByteArray("s.rqd", encodedData);
                        regReq.putInt("s.f", pndRes.flags);
                        regReq.putLong("s.t", pndRes.timeoutMs);
                        regReq.putLong("s.pht", pndRes.pushHeaderTime);
                        regReq.putLong("s.bt", pndRes.createdAt);
                        regReq.putInt("s.dt", pndRes.dataType);
                        ipcBridge.send(regReq);
                    }
                }
            }
        }
    }

    @SdkMark(code = 58)
    final class WorkHandler extends MessageHandler {
        public WorkHandler(Looper lp) {
            super(lp, "SharkProcessProxy-WorkHandler");
        }

        @Override
        public final void onMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Entries go into inFlightRequests before the batch is submitted, so a reply
                    // that arrives while the batch is still sending can still be matched by
                    // sessionNo.
                    case 1:
                        int rc;
                        PendingBatchTask pndBatchTask = new PendingBatchTask();
                        synchronized (lock) {
                            pndBatchTask.batch.addAll(pendingRequests);
                            for (PendingRequest pndReq : pendingRequests) {
                                inFlightRequests.put(pndReq.sessionNo, pndReq);
                            }
                            pendingRequests.clear();
                        }
                        executor.submit(pndBatchTask);
                        return;
                    case 2:
                        // Timeout from PendingBatchTask fails the request with the code
                        // ErrorClassifier maps -2050000 to. If a reply already removed the entry,
                        // deliverResponse does nothing.
                        PendingRequest pndRes = (PendingRequest) msg.obj;
                        rc = ErrorClassifier.classify(-2050000);
                        deliverResponse(pndRes.sessionNo, 0, pndRes.cmdId, null, rc, 0);
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * engine.getLooper() starts the engine's looper thread on first use. The engine's config must
     * already be set, since the bridge comes from config.threadConfig.
     */
    public ProcessProxy(ChannelState channelState, SharkEngine engine) {
        this.channelState = channelState;
        this.engine = engine;
        this.pid = Process.myPid();
        workHandler = new WorkHandler(this.engine.getLooper());
        executor = ThreadUtils.newSingleExecutor();
        idGenerator = new IdGenerator();
        ipcBridge = this.engine.config.threadConfig;
    }

    /**
     * Removes the handler under lock. Only if one was registered does it ask the bridge to drop it
     * with an s.rt 3 bundle. Returns the removed handler, or null.
     */
    public final RequestHandlerAdapter unregisterPush(int cmdId, int flags) {
        final RequestHandlerAdapter pair;
        synchronized (lock) {
            Pair<ProtoMessage, RequestHandlerAdapter> removed = pushCallbacks.remove(Integer.valueOf(cmdId));
            pair = removed != null ? removed.second : null;
        }
        if (pair != null) {
            executor.submit(new NamedTask("shark-unregpush-fp") {
                @Override
                public final void execute() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("s.rt", 3);
                    bundle.putInt("s.cm", cmdId);
                    bundle.putInt("s.f", flags);
                    ipcBridge.send(bundle);
                }
            });
        }
        return pair;
    }

    /**
     * Removing the entry under lock means a later reply or timeout for the same sessionNo does
     * nothing. The pending timeout message is cancelled, and the callback then runs on a thread
     * chosen from the request flags.
     */
    public final void deliverResponse(final int sessionNo, int pid, final int cmdId, final byte[] responseBytes, final int resultCode, final int subCode) {
        final PendingRequest request;
        synchronized (lock) {
            request = inFlightRequests.remove(sessionNo);
        }
        if (request != null && request.callback != null) {
            workHandler.removeMessages(2, request);
            NamedTask task = new NamedTask() {
                @Override
                public final void execute() {
                    if (request.callback instanceof BinaryCallback) {
                        BinaryCallback binaryCallback = (BinaryCallback) request.callback;
                        binaryCallback.onBinary(pid, cmdId, resultCode, subCode, responseBytes);
                    } else {
                        ProtoMessage callbackResult = ByteCodec.decode(responseBytes, request.responseData);
                        request.callback.onResult(cmdId, resultCode, subCode, callbackResult);
                    }
                }
            };
            // Type bits of 8 post to the main thread and 16 to the engine's outer queue.
            // Otherwise, mode bits of 96 or more go to runOnCommon and smaller values to
            // runOnWorker.
            int type = BitMasks.extractTypeBits(request.flags);
            switch (type) {
                case 8:
                    ThreadUtils.postToMain(task);
                    return;
                case 16:
                    engine.postToOuterQueue(task);
                    return;
                default:
                    int modeMask = BitMasks.extractModeBits(request.flags);
                    if (modeMask >= 96) {
                        ThreadUtils.runOnCommon(task);
                        return;
                    } else {
                        ThreadUtils.runOnWorker(task);
                        return;
                    }
            }
        }
    }

    /**
     * Stores the handler and sends an s.rt 2 bundle only for a cmdId not yet registered. A second
     * registration for the same id is ignored, and the first handler stays.
     */
    public final void registerPush(long callerIdent, final int cmdId, ProtoMessage requestData, final int flags, RequestHandlerAdapter handler) {
        synchronized (lock) {
            if (!pushCallbacks.containsKey(cmdId)) {
                pushCallbacks.put(cmdId, new Pair(requestData, handler));
                executor.submit(new NamedTask("shark-regpush-fp") {
                    @Override
                    public final void execute() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("s.rt", 2);
                        bundle.putLong("s.ci", callerIdent);
                        bundle.putInt("s.cm", cmdId);
                        bundle.putInt("s.f", flags);
                        ipcBridge.send(bundle);
                    }
                });
            }
        }
    }
}
