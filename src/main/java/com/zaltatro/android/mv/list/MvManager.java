package com.zaltatro.android.mv.list;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the MV list syncs (SyncContract.SyncTask) one after another on one worker thread and hands
 * each answer to its task on the main thread. A task that waits can be dropped by its priority
 * before a newer one of the same kind is queued.
 */
public class MvManager {
    private static final MvManager INSTANCE = new MvManager();

    private final ArrayDeque<SyncContract.SyncTask> pending = new ArrayDeque<SyncContract.SyncTask>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MvManager getInstance() {
        return INSTANCE;
    }

    private MvManager() {
    }

    /** Queues the task for the worker thread, or runs it at once on the calling thread when not inBackground. */
    public void enqueue(SyncContract.SyncTask task, boolean inBackground) {
        if (task == null) {
            return;
        }
        if (!inBackground) {
            run(task, false);
            return;
        }
        synchronized (pending) {
            pending.add(task);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                SyncContract.SyncTask next;
                synchronized (pending) {
                    next = pending.poll();
                }
                if (next != null) {
                    MvManager.this.run(next, true);
                }
            }
        });
    }

    /** Drops the waiting tasks of this priority; one that already runs finishes. */
    public void cancel(int priority) {
        synchronized (pending) {
            for (Iterator<SyncContract.SyncTask> it = pending.iterator(); it.hasNext(); ) {
                if (it.next().getPriority() == priority) {
                    it.remove();
                }
            }
        }
    }

    /** Drops every waiting task. */
    public void cancelAll() {
        synchronized (pending) {
            pending.clear();
        }
    }

    private void run(final SyncContract.SyncTask task, boolean postResult) {
        SyncResult result = null;
        try {
            result = task.execute(task.getParams());
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        if (!postResult) {
            task.onResult(result);
            return;
        }
        final SyncResult answer = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onResult(answer);
            }
        });
    }
}
