package com.zaltatro.common.filemanager.downloadengine;

/**
 * A change of a download's state: the task key, the state (a DownloadState ordinal), the error code
 * (0 for none) and, once the download has succeeded, its statistics.
 */
public class DownloadStateInfo {
    private String key;
    private int state;
    private int error;
    private Statistics statistics;

    public static class Statistics {
        private long fileSize;
        private long avgSpeed;

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        /** bytes a second */
        public long getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(long avgSpeed) {
            this.avgSpeed = avgSpeed;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void createStatistics() {
        statistics = new Statistics();
    }

    /** null until createStatistics */
    public Statistics getStatistics() {
        return statistics;
    }
}
