// Stand-in for a task of the peer-to-peer download engine's queues (see DownloadQueue): the engine
// isn't part of this build, so a task is never available and adds no file (-1: it cannot start),
// which sends its callers to their HTTP download.
package com.zaltatro.common.filemanager.queue;

public class DownloadTask2 {
    public static final String TAG = "DownloadTask2";

    private final String queueKey;
    private int maxTaskCount;

    DownloadTask2(String queueKey) {
        this.queueKey = queueKey;
    }

    /** The key its queue's downloads are kept under. */
    public String getQueueKey() {
        return queueKey;
    }

    /** Whether the engine can take files: never, here. */
    public boolean isAvailable() {
        return false;
    }

    public void setMaxTaskCount(int maxTaskCount) {
        this.maxTaskCount = maxTaskCount;
    }

    /**
     * Adds the file at url (its hash, whether it may use mobile data and whether it is wanted at
     * once, the file it goes to and two extra fields). 0 means the file is done, above 0 an
     * error code, below 0 that the download could not start: always -1 here.
     */
    public int addTask(String url, String hash, boolean mobileAllowed, boolean urgent, String path,
                       String extra1, String extra2) {
        return -1;
    }
}
