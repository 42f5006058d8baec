/*
 * Keeps the fee state of songs that a user put into the download queue: the hash to buy, the main
 * and alternate song queues, a numeric state, and whether payment is required or a trial is
 * allowed. Plain getters and setters hold these values. refresh hands its work to the fee handler
 * of the DownloadListFeeTask passed in at construction.
 */
package com.zaltatro.framework.musicfees.task.model;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.musicfees.DownloadListFeeTask;

import java.util.List;

/**
 * 对被用户加入下载队列的歌曲信息进行描述
 */
public class FeeSongState {
    private String feeHash; //需要购买的hash
    private List<QueueItem<KGSong>> songs; // 要处理的歌曲队列
    private List<QueueItem<KGSong>> alternateSongs;     // 备用歌曲队列

    /**
     * Starts at 0 and changes only through setState.
     */
    private int state = 0;      // 当前计费状态
    private boolean payRequired;              // 是否需要收费
    private boolean trialAllowed;

    private DownloadListFeeTask feeContext;


    public FeeSongState(DownloadListFeeTask feeContext) {
        super();
        this.feeContext = feeContext;
    }

    /**
     * Always returns true after asking the owning task's fee handler to refresh; nothing held in
     * this object changes.
     */
    public boolean refresh() {
        feeContext.getFeeHandler().refresh();
        return true;
    }


    public String getFeeHash() {
        return this.feeHash;
    }

    public void setFeeHash(String hash) {
        this.feeHash = hash;
    }


    /**
     * 内部状态
     */
    public void setState(int status) {
        state = status;
    }

    public int getState() {
        return this.state;
    }

    public void setPayRequired(boolean pr) {
        payRequired = pr;
    }

    public void setTrialAllowed(boolean ta) {
        trialAllowed = ta;
    }

    public boolean isPayRequired() {
        return payRequired;
    }

    public boolean isTrialAllowed() {
        return trialAllowed;
    }


    public List<QueueItem<KGSong>> getSongs() {
        return songs;
    }

    public void setSongs(List<QueueItem<KGSong>> songs) {
        this.songs = songs;
    }

    public List<QueueItem<KGSong>> getAlternateSongs() {
        return alternateSongs;
    }

    public void setAlternateSongs(List<QueueItem<KGSong>> alternateSongs) {
        this.alternateSongs = alternateSongs;
    }
}
