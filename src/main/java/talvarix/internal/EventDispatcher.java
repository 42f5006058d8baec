package talvarix.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.SdkMark;

/**
 * A main session's own dispatcher: it turns each request into a packet (EncryptedPacket: sequence =
 * command, offset = this dispatcher's sequence number, keyBytes = the encoded request) for its
 * worker, the SharkNetworkManager, and matches what comes back (ChunkMessage: code = command,
 * sequence = sequence number, timeout = the server's error, retries = its sub code, payload = the
 * encoded answer; one with a push header is a push) to the waiting callback or the push handler
 * registered for the command. It also keeps the listeners the worker hands it while it fetches the
 * device's ids, and tells them when the ids come.
 */
@SdkMark(code = 58)
public final class EventDispatcher implements SharkNetworkManager.ChannelListener, SharkNetworkManager.PacketSink {
    /** A request waiting for its answer. */
    private static final class Waiting {
        final int cmdId;
        final int pid;
        final int instanceNo;
        final int requestId;
        final ProtoMessage responseData;
        final ResponseCallback callback;
        final PushStatusCallback pushCallback;
        final TaskState state;

        Waiting(int cmdId, int pid, int instanceNo, int requestId, ProtoMessage responseData,
                ResponseCallback callback, PushStatusCallback pushCallback, TaskState state) {
            this.cmdId = cmdId;
            this.pid = pid;
            this.instanceNo = instanceNo;
            this.requestId = requestId;
            this.responseData = responseData;
            this.callback = callback;
            this.pushCallback = pushCallback;
            this.state = state;
        }
    }

    final SharkEngine engine;
    public final SharkNetworkManager worker;
    /** Message 1 starts the channel when the engine auto-starts; message 2 hands queued GUID listeners on. */
    public final Handler handler;
    public volatile boolean started;
    public volatile boolean pending;
    private final AtomicInteger nextSeq = new AtomicInteger(1);
    private final Map<Integer, Waiting> waiting = new HashMap<>();
    private final Map<Integer, Pair<ProtoMessage, RequestHandlerAdapter>> pushHandlers = new HashMap<>();
    private final List<GuidListener> guidQueue = new ArrayList<>();
    private final List<GuidListener> vidListeners = new ArrayList<>();
    private final List<StatusListener> guidListeners = new ArrayList<>();
    private final List<ResultListener2> ticketListeners = new ArrayList<>();

    public EventDispatcher(Context context, ChannelState channel, SharkEngine engine) {
        this.engine = engine;
        this.worker = new SharkNetworkManager(context, channel, this, this, engine);
        this.handler = new Handler(engine.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (engine.config.autoStart) {
                        startIfNeeded();
                    }
                } else if (msg.what == 2) {
                    flushGuidQueue();
                }
            }
        };
    }

    /** Starts the channel once: the worker fetches the ids, then sends what is queued. */
    public final synchronized void startIfNeeded() {
        if (started) {
            return;
        }
        started = true;
        if (pending) {
            handler.sendEmptyMessage(2);
        }
        worker.workHandler.sendEmptyMessage(1);
    }

    /** Keeps a GUID listener until the channel has started. */
    public final void enqueue(GuidListener listener) {
        synchronized (guidQueue) {
            guidQueue.add(listener);
        }
    }

    private void flushGuidQueue() {
        List<GuidListener> copy;
        synchronized (guidQueue) {
            copy = new ArrayList<>(guidQueue);
            guidQueue.clear();
            pending = false;
        }
        for (GuidListener listener : copy) {
            worker.requestVid(listener, true);
        }
    }

    /** Sends whatever waits in the worker's queue. */
    public final void flush() {
        if (started) {
            worker.workHandler.sendEmptyMessage(1);
        }
    }

    /** Stops the channel: waiting requests fail and nothing more is sent until a new start. */
    public final synchronized void stop() {
        started = false;
        worker.failAll(ErrorClassifier.classify(-2050000), true);
        List<Waiting> dropped;
        synchronized (waiting) {
            dropped = new ArrayList<>(waiting.values());
            waiting.clear();
        }
        for (Waiting w : dropped) {
            deliver(w, -2050000, 0, null);
        }
    }

    public final WeakReference<TaskState> dispatchRequest(int callerPid, int instanceNo, int requestId, long callerIdent,
            long extId, int cmdId, ProtoMessage requestData, byte[] rawData, ProtoMessage responseData, int flags,
            ResponseCallback callback, PushStatusCallback pushCallback, long timeout, long requestHeaderId, int requestFlags) {
        final int seq = nextSeq.getAndIncrement();
        TaskState state = new TaskState(seq);
        byte[] body = rawData != null ? rawData : requestData == null ? null : ByteCodec.encode(requestData);
        EncryptedPacket packet = new EncryptedPacket();
        packet.sequence = cmdId;
        packet.offset = seq;
        packet.length = flags;
        packet.keyBytes = body;
        if (callback != null || pushCallback != null) {
            synchronized (waiting) {
                waiting.put(seq, new Waiting(cmdId, callerPid, instanceNo, requestId, responseData, callback, pushCallback, state));
            }
        }
        ArrayList<EncryptedPacket> items = new ArrayList<>();
        items.add(packet);
        SharkNetworkManager.PendingRequest request = new SharkNetworkManager.PendingRequest(
                cmdId, false, false, false, System.currentTimeMillis(), items,
                (errorCode, answers) -> onWorkerResult(seq, errorCode, answers), timeout);
        worker.enqueue(request);
        if (started) {
            worker.workHandler.sendEmptyMessage(1);
        }
        return new WeakReference<>(state);
    }

    /** The worker finished a request: a failure, or error items meant for it. */
    private void onWorkerResult(int seq, int errorCode, ArrayList<ChunkMessage> items) {
        if (items != null) {
            for (ChunkMessage item : items) {
                queueItem(item);
            }
        }
        Waiting w;
        synchronized (waiting) {
            w = errorCode != 0 ? waiting.remove(seq) : null;
        }
        if (w != null) {
            deliver(w, errorCode, 0, null);
        }
    }

    private void deliver(final Waiting w, final int resultCode, final int subCode, final byte[] payload) {
        w.state.setState(3);
        engine.postToCallbackQueue(() -> {
            if (w.pushCallback != null) {
                w.pushCallback.onPushStatus(w.pid, w.instanceNo, w.requestId, w.cmdId, resultCode, subCode, payload);
            }
            if (w.callback instanceof BinaryCallback) {
                ((BinaryCallback) w.callback).onBinary(w.pid, w.cmdId, resultCode, subCode, payload);
            } else if (w.callback != null && w.callback != w.pushCallback) {
                ProtoMessage response = resultCode == 0 && payload != null && w.responseData != null
                        ? ByteCodec.decode(payload, w.responseData) : null;
                w.callback.onResult(w.cmdId, resultCode, subCode, response);
            }
        });
    }

    /** An answer to one of this dispatcher's requests. */
    @Override
    public final long queueItem(ChunkMessage item) {
        if (item == null) {
            return -1;
        }
        Waiting w;
        synchronized (waiting) {
            w = waiting.remove(item.sequence);
        }
        if (w == null) {
            return -1;
        }
        deliver(w, item.timeout, item.retries, item.payload);
        return item.sequence;
    }

    /** A push from the server, for the handler registered for its command. */
    @Override
    public final long sendItem(final ChunkMessage item) {
        final Pair<ProtoMessage, RequestHandlerAdapter> entry;
        synchronized (pushHandlers) {
            entry = pushHandlers.get(item.code);
        }
        if (entry == null || entry.second == null) {
            return -1;
        }
        final long pushId = item.header == null ? 0 : item.header.timestamp;
        engine.postToOuterQueue(() -> {
            if (entry.second instanceof PushHandler) {
                Triple2<Long, Integer, byte[]> reply = ((PushHandler) entry.second).handlePush(item.sequence, pushId, item.code, item.payload);
                if (reply != null) {
                    dispatchRequest(android.os.Process.myPid(), 0, item.sequence, pushId, 0, reply.second, null, reply.third,
                            null, 0, null, null, 0, pushId, 0);
                }
            } else {
                ProtoMessage request = entry.first == null || item.payload == null ? null
                        : ByteCodec.decode(item.payload, entry.first.newInit());
                Triple2<Long, Integer, ProtoMessage> reply = entry.second.handleRequest(pushId, item.code, request);
                if (reply != null) {
                    dispatchRequest(android.os.Process.myPid(), 0, item.sequence, pushId, 0, reply.second, reply.third, null,
                            null, 0, null, null, 0, pushId, 0);
                }
            }
        });
        return pushId;
    }

    /** Registers the handler of a command's pushes; an earlier one is replaced. */
    public final void registerPushDirect(long callerIdent, int cmdId, ProtoMessage responseData,
            RequestHandlerAdapter handler, boolean fromOtherProcess) {
        synchronized (pushHandlers) {
            pushHandlers.put(cmdId, new Pair<>(responseData, handler));
        }
    }

    /** Drops the push handler of a command and returns it. */
    public final RequestHandlerAdapter takeCallback(int cmdId) {
        Pair<ProtoMessage, RequestHandlerAdapter> entry;
        synchronized (pushHandlers) {
            entry = pushHandlers.remove(cmdId);
        }
        return entry == null ? null : entry.second;
    }

    @Override
    public final void fetchTicket(ResultListener2 callback) {
        synchronized (ticketListeners) {
            ticketListeners.add(callback);
        }
    }

    @Override
    public final void fetchVid(GuidListener callback) {
        synchronized (vidListeners) {
            vidListeners.add(callback);
        }
    }

    @Override
    public final void fetchGuid(StatusListener callback) {
        synchronized (guidListeners) {
            guidListeners.add(callback);
        }
    }

    /** Tells the listeners that waited for the device id. */
    final void notifyVid(int code, String vid) {
        List<GuidListener> copy;
        synchronized (vidListeners) {
            copy = new ArrayList<>(vidListeners);
            vidListeners.clear();
        }
        ThreadUtils.runOnWorker(new StringListenerNotifier(this, "vid", copy, code, vid));
    }

    /** Tells the listeners that waited for the session id. */
    final void notifyGuid(int code, String guid) {
        List<StatusListener> copy;
        synchronized (guidListeners) {
            copy = new ArrayList<>(guidListeners);
            guidListeners.clear();
        }
        ThreadUtils.runOnWorker(new ListenerNotifier(this, "guid", copy, code, guid));
    }

    /** Tells the listeners that waited for the ticket. */
    final void notifyTicket(int code) {
        List<ResultListener2> copy;
        synchronized (ticketListeners) {
            copy = new ArrayList<>(ticketListeners);
            ticketListeners.clear();
        }
        ThreadUtils.runOnWorker(new ResultListenerNotifier(this, "ticket", copy, code, null));
    }
}
