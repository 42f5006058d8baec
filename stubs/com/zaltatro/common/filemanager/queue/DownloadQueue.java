// Stand-in for the peer-to-peer download engine's task queues, which the splash screen tries
// before it downloads over HTTP. The engine isn't part of this build: a queue keeps its name and
// settings and hands out its tasks by key, and those tasks are never available, so callers take
// their HTTP path.
package com.zaltatro.common.filemanager.queue;

import java.util.HashMap;
import java.util.Map;

public class DownloadQueue {

    /** Tells a queue how many downloads it may run at once. */
    public interface QueueConfigProvider {
        int getThreadCount();
    }

    private static final Map<String, DownloadQueue> QUEUES = new HashMap<>();

    private final String name;
    private final Map<String, DownloadTask2> tasks = new HashMap<>();
    private int maxThreadCount = 1;
    private QueueConfigProvider configProvider;

    private DownloadQueue(String name) {
        this.name = name;
    }

    /** The queue of this name, made on first use. */
    public static synchronized DownloadQueue create(String name) {
        DownloadQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new DownloadQueue(name);
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    public void setConfigProvider(QueueConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    /** How many downloads run at once: the provider's count when it gives one, else the maximum. */
    public int getThreadCount() {
        int count = configProvider != null ? configProvider.getThreadCount() : 0;
        return count > 0 ? Math.min(count, maxThreadCount) : maxThreadCount;
    }

    /** The queue's task of this key (a kind of file), made on first use. */
    public synchronized DownloadTask2 getTask(String key) {
        DownloadTask2 task = tasks.get(key);
        if (task == null) {
            task = new DownloadTask2(name + "/" + key);
            tasks.put(key, task);
        }
        return task;
    }
}
