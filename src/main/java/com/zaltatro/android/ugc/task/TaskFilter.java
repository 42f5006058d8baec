package com.zaltatro.android.ugc.task;

/**
 * Picks the UGC tasks of one type; TYPE_ALL picks every task.
 */
public class TaskFilter {

    public static final int TYPE_ALL = 0;

    private final int type;

    private TaskFilter(int type) {
        this.type = type;
    }

    public static TaskFilter of(int type) {
        return new TaskFilter(type);
    }

    public boolean accept(UgcTask task) {
        return task != null && (type == TYPE_ALL || task.getType() == type);
    }
}
