package com.zaltatro.common.musicfees.dispatch;

import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.FeeListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * The worker of the fee queue: takes the fee tasks one after another, asks the fee server about
 * the items each accepts (one FeeResult each, built by the task), gives every item its answer
 * (SongInfo2) and tells the task's listener. No answer is a failure: the items keep no answer and
 * nothing is granted.
 */
public class QueueProcessor extends Thread {
    /** The error code of a task whose fee query got no answer. */
    public static final int ERROR_NO_ANSWER = -1;

    private final BlockingQueue<FeeTask<?>> queue;
    private volatile FeeTask<?> currentTask;
    private volatile boolean quit;

    public QueueProcessor(BlockingQueue<FeeTask<?>> queue) {
        super("MusicFeesQueue");
        this.queue = queue;
        setDaemon(true);
    }

    public FeeTask<?> getCurrentTask() {
        return currentTask;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            FeeTask<?> task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            currentTask = task;
            try {
                process(task);
            } catch (Exception e) {
                DebugLog.e(e);
            } finally {
                currentTask = null;
            }
        }
    }

    /** Runs one task: its query, the answers and the listener's calls. */
    <T> void process(FeeTask<T> task) {
        if (task.isCancelled()) {
            task.release();
            return;
        }
        QueueMonitor.taskStarted(task);
        MusicFeesListener listener = task.getItem();
        if (listener != null) {
            listener.onStart();
        }
        task.onBegin();
        List<QueueItem<T>> accepted = new ArrayList<>();
        List<FeeResult> results = new ArrayList<>();
        List<QueueItem<T>> items = task.getItems();
        if (items != null) {
            for (QueueItem<T> item : items) {
                if (item != null && task.canAccept(item)) {
                    FeeResult result = task.buildResult(item.getItem());
                    if (result != null) {
                        item.setCallback(result);
                        accepted.add(item);
                        results.add(result);
                    }
                }
            }
        }
        boolean ok = true;
        if (!results.isEmpty()) {
            FeeResult first = results.get(0);
            FeeResponse response = new FeeListUtils().requestFees(results, first.getSource(),
                    first.getBehavior(), first.getMode());
            List<SongInfo2> infos = response == null ? null : response.getSongInfos();
            if (response == null || response.getStatus() != 1 || infos == null) {
                ok = false;
                task.setNetworkFlag(response == null);
                task.setErrorCode(response == null ? ERROR_NO_ANSWER : task.resolveCode(response.getErrorCode()));
            } else {
                for (int i = 0; i < accepted.size() && i < infos.size(); i++) {
                    accepted.get(i).setFeeTask(infos.get(i));
                }
            }
        }
        task.onEnd();
        if (listener != null) {
            if (task.isCancelled()) {
                listener.onCancel(task);
            } else if (ok) {
                listener.onSuccess(task);
            } else {
                listener.onFailure(task);
            }
            listener.onFinish();
        }
        task.release();
        QueueMonitor.taskFinished(task);
    }
}
