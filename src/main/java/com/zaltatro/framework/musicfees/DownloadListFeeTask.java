package com.zaltatro.framework.musicfees;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.musicfees.task.model.FeeSongState;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of songs to be downloaded. Its FeeSongState tells the buy dialogs which songs may
 * be downloaded now and which are to be bought first (the first of them gives the fee hash).
 */
public class DownloadListFeeTask extends SongListFeeTask {
    public static final String BEHAVIOR_DOWNLOAD = "download";

    protected final Bundle args;
    private final boolean moreTasks;
    private final FeeSongState feeState = new FeeSongState(this);
    private boolean downloadConfirmed;

    public DownloadListFeeTask(List<KGSong> songs, Bundle args, boolean moreTasks) {
        super(songs, BEHAVIOR_DOWNLOAD);
        this.args = args;
        this.moreTasks = moreTasks;
    }

    public Bundle getArgs() {
        return args;
    }

    /** The queued songs, as the program download dialog lists them. */
    public List<QueueItem<KGSong>> getQueueSongs() {
        return getItems();
    }

    public List<KGSong> getKGSongs() {
        return songs;
    }

    /** The songs the user chose, which the task keeps as its backup items. */
    public List<QueueItem<KGSong>> getSelectedSongs() {
        return getBackupItems();
    }

    public boolean isSingle() {
        return songs.size() == 1;
    }

    /** The program download dialog's mode: 0, the select dialog (no caller asks for another). */
    public int getDialogType() {
        return 0;
    }

    public boolean hasMoreTasks() {
        return moreTasks;
    }

    public FeeSongState getFeeState() {
        return feeState;
    }

    public void setDownloadConfirmed(boolean downloadConfirmed) {
        this.downloadConfirmed = downloadConfirmed;
    }

    public boolean isDownloadConfirmed() {
        return downloadConfirmed;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        List<QueueItem<KGSong>> allowed = new ArrayList<QueueItem<KGSong>>();
        List<QueueItem<KGSong>> toBuy = new ArrayList<QueueItem<KGSong>>();
        boolean trial = false;
        for (QueueItem<KGSong> item : getItems()) {
            if (mayHave(item)) {
                allowed.add(item);
            } else {
                toBuy.add(item);
                trial |= item.getFeeTask() != null && item.getFeeTask().isTrialAllowed();
            }
        }
        feeState.setSongs(allowed);
        feeState.setAlternateSongs(toBuy);
        feeState.setPayRequired(!toBuy.isEmpty());
        feeState.setTrialAllowed(trial);
        feeState.setFeeHash(toBuy.isEmpty() ? null : toBuy.get(0).getItem().getHashValue());
        feeState.setState(toBuy.isEmpty() ? 0 : 1);
    }
}
