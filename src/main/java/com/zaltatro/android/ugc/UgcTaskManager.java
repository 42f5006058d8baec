package com.zaltatro.android.ugc;

import android.os.RemoteException;

import com.zaltatro.android.ugc.task.TaskFilter;
import com.zaltatro.android.ugc.task.UgcTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the user's UGC tasks one after another, in the order they were added, on a thread of its
 * own. A paused task waits until it is resumed; a task that fails can be resumed to try again.
 * Listeners are told of each state change.
 */
public class UgcTaskManager {

    private static final UgcTaskManager INSTANCE = new UgcTaskManager();

    private final Map<Long, UgcTask> tasks = new LinkedHashMap<>();
    private final List<UgcTaskListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private long nextId = 1;

    public static UgcTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(UgcTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            if (task.getId() <= 0) {
                task.setId(nextId++);
            } else {
                nextId = Math.max(nextId, task.getId() + 1);
            }
            tasks.put(task.getId(), task);
        }
        schedule(task);
    }

    private void schedule(final UgcTask task) {
        setState(task, UgcTask.STATE_WAITING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UgcTaskManager.this) {
                    if (task.getState() != UgcTask.STATE_WAITING || !tasks.containsKey(task.getId())) {
                        return;
                    }
                    task.setState(UgcTask.STATE_RUNNING);
                }
                notifyStateChanged(task, UgcTask.STATE_RUNNING);
                boolean ok;
                try {
                    ok = task.execute();
                } catch (Exception e) {
                    ok = false;
                }
                if (task.getState() == UgcTask.STATE_RUNNING) {
                    setState(task, ok ? UgcTask.STATE_DONE : UgcTask.STATE_FAILED);
                }
            }
        });
    }

    private void setState(UgcTask task, int state) {
        task.setState(state);
        notifyStateChanged(task, state);
    }

    private void notifyStateChanged(UgcTask task, int state) {
        for (UgcTaskListener listener : listeners) {
            try {
                listener.onTaskStateChanged(task.getId(), state);
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    public void resumeTask(long taskId) {
        UgcTask task;
        synchronized (this) {
            task = tasks.get(taskId);
        }
        if (task != null && (task.getState() == UgcTask.STATE_PAUSED || task.getState() == UgcTask.STATE_FAILED)) {
            schedule(task);
        }
    }

    /** A waiting task is held; one that runs finishes its current attempt first. */
    public void pauseTask(long taskId) {
        UgcTask task;
        synchronized (this) {
            task = tasks.get(taskId);
            if (task == null || task.getState() != UgcTask.STATE_WAITING) {
                return;
            }
            task.setState(UgcTask.STATE_PAUSED);
        }
        notifyStateChanged(task, UgcTask.STATE_PAUSED);
    }

    public synchronized void deleteTasks(long[] taskIds) {
        if (taskIds == null) {
            return;
        }
        for (long id : taskIds) {
            tasks.remove(id);
        }
    }

    public synchronized List<UgcTask> queryTasks(TaskFilter filter) {
        List<UgcTask> result = new ArrayList<>();
        for (UgcTask task : tasks.values()) {
            if (filter == null || filter.accept(task)) {
                result.add(task);
            }
        }
        return result;
    }

    public void resumeAll() {
        for (UgcTask task : queryTasks(null)) {
            resumeTask(task.getId());
        }
    }

    public void pauseAll() {
        for (UgcTask task : queryTasks(null)) {
            pauseTask(task.getId());
        }
    }

    public void addListener(UgcTaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UgcTaskListener listener) {
        listeners.remove(listener);
    }
}
