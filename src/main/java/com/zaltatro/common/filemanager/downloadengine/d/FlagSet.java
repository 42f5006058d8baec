/*
 * Holds thirty-one int counters, each starting at zero, and a label that starts as an empty
 * string; it is the object handed to TaskCallback.onFlagsChanged and
 * TransferCallback.onFlagsReport.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public class FlagSet {

    private int retryCount = 0;
    private int pauseCount = 0;
    private int timeoutCount = 0;
    private int errorCount = 0;
    private int resumeCount = 0;
    private int connectCount = 0;
    private int readCount = 0;
    private int writeCount = 0;
    private int skipCount = 0;
    private int abortCount = 0;
    private int flushCount = 0;
    private int seekCount = 0;
    private int syncCount = 0;
    private int closeCount = 0;
    private int openCount = 0;
    private int mergeCount = 0;
    private int splitCount = 0;
    private int copyCount = 0;
    private int moveCount = 0;
    private int deleteCount = 0;
    private int renameCount = 0;
    private int lockCount = 0;
    private int unlockCount = 0;
    private int loadCount = 0;
    private int storeCount = 0;
    private int waitCount = 0;
    private int notifyCount = 0;
    private int wakeCount = 0;
    private int sleepCount = 0;
    private int pollCount = 0;
    private int fetchCount = 0;
    /**
     * Starts empty rather than null, so reading it never yields null until something assigns it.
     */
    private String label = "";
}
