/*
 * Mutable holder for one play queue's runtime state: the request, current and history item lists,
 * playback switches, paging and retry numbers, the turn index and a cache of commands keyed by
 * string. Every field is public and every setter returns the same instance, so a state can be
 * built in one chain and then read or changed directly. It only stores values; nothing here checks
 * ranges or keeps the lists consistent with turnIndex.
 */
package com.zaltatro.android.app.tabting.x.queue.data;

import com.zaltatro.android.app.tabting.x.queue.data.command.QueueCommand;
import com.zaltatro.android.app.tabting.modules.manager.RecAllDataDynSortHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 播放队列状态数据
 *
 */
public class PlayQueueState {
    public List<QueueItem> requestQueue;
    public List<QueueItem> currentQueue;
    public List<QueueItem> historyQueue;
    /**
     * Keyed by caller-chosen strings; putCommand replaces any earlier command stored under the
     * same key.
     */
    public HashMap<String, QueueCommand> commandMap = new HashMap<>();//缓存各指令状态
    public int retryCount;
    public int pageSize;
    public int turnIndex;//轮到下标
    public boolean shuffle;
    public int maxSize;
    public boolean running;
    public boolean loop;
    public boolean autoPlay;

    public PlayQueueState setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public PlayQueueState setRunning(boolean running) {
        this.running = running;
        return this;
    }

    public PlayQueueState setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PlayQueueState setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public PlayQueueState setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public PlayQueueState setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public PlayQueueState setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        return this;
    }

    public PlayQueueState setTurnIndex(int turnIndex) {
        this.turnIndex = turnIndex;
        return this;
    }

    public PlayQueueState setRequestQueue(List<QueueItem> requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }

    public PlayQueueState setCurrentQueue(List<QueueItem> currentQueue) {
        this.currentQueue = currentQueue;
        return this;
    }

    public PlayQueueState setHistoryQueue(List<QueueItem> historyQueue) {
        this.historyQueue = historyQueue;
        return this;
    }

    public PlayQueueState putCommand(String key, QueueCommand command) {
        commandMap.put(key, command);
        return this;
    }

    /**
     * Returns null both when the key is absent and when null was stored under it.
     */
    public QueueCommand getCommand(String key) {
        if (commandMap.containsKey(key)) {
            return commandMap.get(key);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("当前队列：").append("\n");
        if (currentQueue != null) {
            builder.append(RecAllDataDynSortHelper.formatList(currentQueue)).append("\n");
        }
        builder.append("请求队列：").append("\n");
        if (requestQueue != null) {
            builder.append(RecAllDataDynSortHelper.formatList(requestQueue)).append("\n");
        }
        builder.append("轮到下标：").append(turnIndex).append("\n");
        return builder.toString();
    }
}
