/*
 * Pairs an integer index with an array of string-keyed ConditionItem maps; both are set once in
 * the constructor and only read afterwards.
 */
package com.zaltatro.framework.tasksys.entity;

import java.util.HashMap;

public class TaskBucket {
    private HashMap<String, ConditionItem> maps[];
    private int index;

    public TaskBucket(int index, HashMap<String, ConditionItem>[] maps) {
        this.maps = maps;
        this.index = index;
    }

    public HashMap<String, ConditionItem>[] getMaps() {
        return maps;
    }

    public int getIndex() {
        return index;
    }
}
