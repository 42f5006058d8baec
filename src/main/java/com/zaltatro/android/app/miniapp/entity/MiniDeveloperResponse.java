package com.zaltatro.android.app.miniapp.entity;

/**
 * The answer to the developer-info query of the current user (read by Gson): status 1 on
 * success, and in data the user's developer level (1 or 2 may open preview and online builds
 * from a scanned code).
 */
public class MiniDeveloperResponse {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
