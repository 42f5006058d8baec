package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.utils.DebugLog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the cloud playlist operations (CloudTask and the like) one after another on one
 * background thread, in the order they were handed in, so that each works on the playlist versions
 * that the one before it left. The type (2 add a playlist, 3 delete one, 4 sort the playlists, 6
 * add songs, 7 delete songs, 8 sort songs, 9 covers ...) and the playlist id only go to the log.
 * dispatch() starts the next waiting operation once none is running; stop() drops the waiting ones
 * when the user leaves.
 */
public class CloudSyncDispatcher {
    private static final String TAG = "CloudSyncDispatcher";
    private static volatile CloudSyncDispatcher instance;

    private final LinkedList<Runnable> pending = new LinkedList<Runnable>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean running;

    public static CloudSyncDispatcher getInstance() {
        if (instance == null) {
            synchronized (CloudSyncDispatcher.class) {
                if (instance == null) {
                    instance = new CloudSyncDispatcher();
                }
            }
        }
        return instance;
    }

    /** Whether an operation is running or waiting. */
    public static boolean isSyncing() {
        CloudSyncDispatcher dispatcher = instance;
        if (dispatcher == null) {
            return false;
        }
        synchronized (dispatcher) {
            return dispatcher.running || !dispatcher.pending.isEmpty();
        }
    }

    public synchronized void dispatch(int type, long listId, Runnable task) {
        if (task == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "dispatch type=" + type + " listId=" + listId + " " + task);
        }
        pending.add(task);
        dispatch();
    }

    public void dispatch(int type, Runnable task) {
        dispatch(type, 0, task);
    }

    public void addTask(int type, long listId, Runnable task) {
        dispatch(type, listId, task);
    }

    public void enqueue(int type, long listId, Runnable task) {
        dispatch(type, listId, task);
    }

    public void enqueueAll(int type, Runnable task) {
        dispatch(type, 0, task);
    }

    public void submit(int type, Runnable task) {
        dispatch(type, 0, task);
    }

    /** Starts the next waiting operation unless one is running. */
    public synchronized void dispatch() {
        if (running || pending.isEmpty()) {
            return;
        }
        final Runnable next = pending.poll();
        running = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    next.run();
                } catch (Exception e) {
                    DebugLog.printException(e);
                } finally {
                    synchronized (CloudSyncDispatcher.this) {
                        running = false;
                    }
                    dispatch();
                }
            }
        });
    }

    /** Drops the waiting operations; one that is running ends by itself (its session is gone). */
    public synchronized void stop() {
        pending.clear();
    }
}
