/*
 * Mutable bag of per-task download settings, state and counters with no behavior; every field is
 * public, so unset ones keep Java's zero, false or null.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class DownloadTaskInfo {
    public String downloadUrl;
    public int byteSize;
    public boolean resumable;
    public long charOffset;
    public int fileSize;
    public long fetchTime;
    public int finalStatus;
    /**
     * The config is held by reference only; nothing here reads it.
     */
    public Engine.Config engineConfig;
    public String superPath;
    public String shortName;
    public String caseKey;
    public String longKey;
    public String voidToken;
    public boolean throwOnError;
    public String intervalTag;
    public int thisIndex;
    public String catchMessage;
    public int retryCount;
    public int sizeLimit;
    public int newCount;
    public int elapsedMillis;
    public int breakInterval;
    public P2PParam p2pParam;
}
