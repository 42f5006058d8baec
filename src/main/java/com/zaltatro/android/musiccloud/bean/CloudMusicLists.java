/*
 * Groups nine lists of KGMusic songs, each starting as an empty ArrayList. Getters hand out the
 * stored list itself, so callers that add or remove entries change this object's state. Setters
 * replace the reference without copying.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

public class CloudMusicLists {
    private List<KGMusic> pendingUploads;
    private List<KGMusic> failedUploads;
    private List<KGMusic> downloadQueue;
    private List<KGMusic> completedFiles;
    private List<KGMusic> hiddenSongs;
    private List<KGMusic> localSongs;
    private List<KGMusic> cloudSongs;
    private List<KGMusic> deletedSongs;
    private List<KGMusic> syncSongs;

    /**
     * Because every list is created up front, a getter returns null only after a setter was given
     * null.
     */
    public CloudMusicLists() {
        this.pendingUploads = new ArrayList();
        this.failedUploads = new ArrayList();
        this.downloadQueue = new ArrayList();
        this.completedFiles = new ArrayList();
        this.hiddenSongs = new ArrayList();
        this.localSongs = new ArrayList();
        this.cloudSongs = new ArrayList();
        this.deletedSongs = new ArrayList();
        this.syncSongs = new ArrayList();
    }

    public List<KGMusic> getPendingUploads() {
        return this.pendingUploads;
    }

    /**
     * The list passed in is kept as is, so later changes the caller makes to it show up here.
     * Passing null makes the matching getter return null.
     */
    public void setPendingUploads(List<KGMusic> list) {
        this.pendingUploads = list;
    }

    public List<KGMusic> getFailedUploads() {
        return this.failedUploads;
    }

    public void setFailedUploads(List<KGMusic> list) {
        this.failedUploads = list;
    }

    public List<KGMusic> getDownloadQueue() {
        return this.downloadQueue;
    }

    public void setDownloadQueue(List<KGMusic> list) {
        this.downloadQueue = list;
    }

    public List<KGMusic> getCompletedFiles() {
        return this.completedFiles;
    }

    public void setCompletedFiles(List<KGMusic> list) {
        this.completedFiles = list;
    }

    public List<KGMusic> getHiddenSongs() {
        return this.hiddenSongs;
    }

    public void setHiddenSongs(List<KGMusic> list) {
        this.hiddenSongs = list;
    }

    public List<KGMusic> getCloudSongs() {
        return this.cloudSongs;
    }

    public void setCloudSongs(List<KGMusic> list) {
        this.cloudSongs = list;
    }

    public List<KGMusic> getLocalSongs() {
        return this.localSongs;
    }

    public void setLocalSongs(List<KGMusic> list) {
        this.localSongs = list;
    }

    public List<KGMusic> getDeletedSongs() {
        return this.syncSongs;
    }

    public void setDeletedSongs(List<KGMusic> list) {
        this.syncSongs = list;
    }

    public List<KGMusic> getSyncSongs() {
        return this.deletedSongs;
    }

    public void setSyncSongs(List<KGMusic> list) {
        this.deletedSongs = list;
    }
}
