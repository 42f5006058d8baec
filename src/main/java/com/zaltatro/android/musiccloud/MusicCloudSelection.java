/*
 * Value object for a song selection made for cloud upload: chosen file ids and hashes, a
 * select-all flag and a force-upload flag; MusicCloudBackupManager starts an upload pass whenever
 * one is delivered over EventBus.
 */
package com.zaltatro.android.musiccloud;

import java.util.HashSet;

public class MusicCloudSelection {
    
    private HashSet<String> fileHashes;
    private HashSet<Integer> fileIds;
    private boolean selectAll;
    private boolean forceUpload;

    /**
     * Stores the given sets by reference, so later changes by the caller show through the getters.
     */
    public MusicCloudSelection(boolean selectAll, boolean forceUpload, HashSet<Integer> fileIds, HashSet<String> fileHashes) {
        this.fileHashes = fileHashes;
        this.fileIds = fileIds;
        this.selectAll = selectAll;
        this.forceUpload = forceUpload;
    }

    public HashSet<Integer> getFileIds() {
        return fileIds;
    }

    public HashSet<String> getFileHashes() {
        return fileHashes;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

}
