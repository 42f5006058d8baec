package com.zaltatro.framework.common.utils.stacktrace;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hooks that the app's binder interfaces call around each transaction. The client side takes a
 * trace id before transact and hands it back afterwards, so the time of each call can be logged;
 * writeTrackId/readTrackId carry the id inside the parcel, right after the interface token. The
 * service side checks, once it has read the arguments, that the parcel holds nothing more.
 */
public final class StackTraceHelper {

    private static final String TAG = "StackTraceHelper";

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private static final ConcurrentHashMap<Integer, Long> startTimes = new ConcurrentHashMap<>();

    private StackTraceHelper() {
    }

    // ---- client side: before transact

    /** Starts a trace of one call and returns its id; the parcel is left as it is. */
    public static int markTrace(Parcel data) {
        int id = nextId.getAndIncrement();
        if (DebugLog.isDebug) {
            startTimes.put(id, SystemClock.elapsedRealtime());
        }
        return id;
    }

    public static int beforeTransact(Parcel data) { return markTrace(data); }
    public static int beginCall(Parcel data) { return markTrace(data); }
    public static int beforeClientTransact(Parcel data) { return markTrace(data); }
    public static int onBeforeTransact(Parcel data) { return markTrace(data); }

    /** Starts a trace and writes its id into the parcel; the service reads it with readTrackId. */
    public static int writeTrackId(Parcel data) {
        int id = markTrace(data);
        data.writeInt(id);
        return id;
    }

    // ---- client side: after transact

    /** Ends the trace that markTrace began. */
    public static void endTrace(Parcel reply, int id) {
        Long start = startTimes.remove(id);
        if (start != null && DebugLog.isDebug) {
            DebugLog.d(TAG, "binder call " + id + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    public static void afterTransact(Parcel reply, int id) { endTrace(reply, id); }
    public static void endCall(Parcel reply, int id) { endTrace(reply, id); }
    public static void afterClientTransact(Parcel reply, int id) { endTrace(reply, id); }
    public static void onReplyReceived(Parcel reply, int id) { endTrace(reply, id); }

    // ---- service side

    /** Reads the id that writeTrackId put after the interface token. */
    public static int readTrackId(Parcel data) {
        return data.readInt();
    }

    /** Throws when the caller sent more than the method read: both sides must agree on the fields. */
    public static void enforceNoDataAvail(Parcel data) {
        int left = data.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }

    /** After the arguments are read: logs a parcel that holds more than was read. */
    public static void finishRead(Parcel data) {
        if (DebugLog.isDebug && data.dataAvail() > 0) {
            DebugLog.w(TAG, "unread binder data: " + data.dataAvail() + " bytes");
        }
    }

    public static void afterDataRead(Parcel data) { finishRead(data); }
    public static void onArgsRead(Parcel data) { finishRead(data); }
    public static void afterReadArguments(Parcel data) { finishRead(data); }
    public static void onArgumentsRead(Parcel data) { finishRead(data); }
    public static void onCallReceived(Parcel data) { finishRead(data); }

    /** After the service has handled a transaction code. */
    public static void onCallHandled(int code, Parcel reply) {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "handled transaction " + code + ", reply " + (reply == null ? 0 : reply.dataSize()) + " bytes");
        }
    }

    public static void onTransactFinished(int code, Parcel reply) { onCallHandled(code, reply); }
    public static void onTransactDone(int code, Parcel reply) { onCallHandled(code, reply); }
    public static void afterTransact(int code, Parcel reply) { onCallHandled(code, reply); }
    public static void afterDispatch(int code, Parcel reply) { onCallHandled(code, reply); }

    // ---- executors

    /**
     * An executor that runs its tasks on the given one; a task that throws is logged together with
     * the stack of the code that handed it in, which the pool's own stack no longer shows.
     */
    public static java.util.concurrent.ExecutorService wrap(final java.util.concurrent.ExecutorService executor) {
        return new java.util.concurrent.AbstractExecutorService() {
            @Override
            public void execute(final Runnable task) {
                final Throwable submittedAt = new Throwable("task submitted here");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (RuntimeException | Error e) {
                            android.util.Log.e(TAG, "task failed: " + e, submittedAt);
                            throw e;
                        }
                    }
                });
            }

            @Override
            public void shutdown() {
                executor.shutdown();
            }

            @Override
            public java.util.List<Runnable> shutdownNow() {
                return executor.shutdownNow();
            }

            @Override
            public boolean isShutdown() {
                return executor.isShutdown();
            }

            @Override
            public boolean isTerminated() {
                return executor.isTerminated();
            }

            @Override
            public boolean awaitTermination(long timeout, java.util.concurrent.TimeUnit unit)
                    throws InterruptedException {
                return executor.awaitTermination(timeout, unit);
            }
        };
    }
}
