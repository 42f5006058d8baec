/*
 * Holds a timestamp, key and value fixed at construction, with a finished flag starting false and
 * an empty StringBuilder.
 */
package com.zaltatro.framework.mymusic.cloudlist;

public class TaskInfo {
    private String value;
    private long timestamp;
    private boolean finished = false;
    private String key;
    private StringBuilder buffer = new StringBuilder();

    public TaskInfo(long timestamp, String key, String value) {
        super();
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
    }

}
