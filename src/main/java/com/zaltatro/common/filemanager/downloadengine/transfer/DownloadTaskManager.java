/*
 * Keeps one FileDownloadTask per file key and sends submit and cancel requests to it. Every task
 * shares the executor, listener and HTTP config provider given to the constructor. All map access
 * happens while holding the map's lock, and calls into a task are made inside that lock too, so
 * the map lock is always taken before a task's own lock.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpHost;

public class DownloadTaskManager {

    public interface HttpConfigProvider {
        HttpHost getProxy(String url);

        Header[] getHeaders(String url);
    }

    private ThreadPoolExecutor executor;
    private final HashMap<String, FileDownloadTask> tasks = new HashMap<>();
    private Engine.DownloadListener2 listener;
    private DownloadTaskManager.HttpConfigProvider configProvider;

    public DownloadTaskManager(ThreadPoolExecutor executor, Engine.DownloadListener2 listener, DownloadTaskManager.HttpConfigProvider configProvider) {
        this.executor = executor;
        this.listener = listener;
        this.configProvider = configProvider;
    }

    public boolean submit(DownloadFileInfo file) {
        String key = file.getKey();

        FileDownloadTask task;
        // Resubmitting a key reuses its existing task, whose start replaces any download it was
        // running; the caller gets start's result.
        synchronized (tasks) {
            if (tasks.containsKey(key)) {
                task = tasks.get(key);
            } else {
                task = new FileDownloadTask(executor, key, listener, configProvider);
                tasks.put(key, task);
            }
            return task.start(file);
        }
    }

    public void cancel(String key) {
        synchronized (tasks) {
            if (tasks.containsKey(key)) {
                // Stop runs before removal so the task gives up its fetcher and output file before
                // it leaves the map.
                tasks.get(key).stop();
                tasks.remove(key);
            }
        }
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (FileDownloadTask task : tasks.values()) {
                task.stop();
            }
            tasks.clear();
        }
    }
}
