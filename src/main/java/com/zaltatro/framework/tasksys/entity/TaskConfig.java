/*
 * Mutable holder for a task configuration: a version, an interval and one nested TaskDetail
 * carrying an integer code and a JSON array of items. Numbers stay 0 and references null until
 * their setters run.
 */
package com.zaltatro.framework.tasksys.entity;

import org.json.JSONArray;

public class TaskConfig {
    private int version;
    private TaskDetail bucket;
    private int interval;

    public TaskDetail getBucket() {
        return bucket;
    }

    public void setBucket(TaskDetail bucket) {
        this.bucket = bucket;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public static class TaskDetail {
        private int code;
        private JSONArray items;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Returns the very JSONArray reference passed to setItems, or null if it was never set.
         */
        public JSONArray getItems() {
            return items;
        }

        public void setItems(JSONArray items) {
            this.items = items;
        }
    }
}
