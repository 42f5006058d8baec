/*
 * Abstract base for queue commands: each subclass names a type key, and isValidType passes that
 * key to TabConfig.ModuleConfig.isEnabled.
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

import com.zaltatro.common.utils.TabConfig;

/**
 * 播放队列指令\检测
 */
public abstract class QueueCommand {
    private int level;//指令等级
    private int priority;//指令优先级

    /**
     * Returns the base type, so in a chain call subclass setters before this one.
     */
    public QueueCommand setLevel(int level) {
        this.level = level;
        return this;
    }

    public QueueCommand setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public abstract String getTypeName();

    public boolean isValidType() {
        return TabConfig.ModuleConfig.isEnabled(getTypeName());
    }
}
