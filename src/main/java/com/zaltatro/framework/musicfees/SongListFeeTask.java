package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of songs of a list (to download, to set as a ringtone, to keep in a cloud list):
 * each song is asked about for the task's behavior; once the answers are in, the songs are split
 * into those that may be had (free, or VIP with the music VIP on) and those to be bought or
 * without rights. A song without an answer is judged by the right code its list delivered.
 */
public abstract class SongListFeeTask extends FeeTask<KGSong> {
    protected final List<KGSong> songs;
    private final String behavior;
    private boolean saveTask;
    private final List<KGSong> allowedSongs = new ArrayList<KGSong>();
    private final List<KGSong> blockedSongs = new ArrayList<KGSong>();

    protected SongListFeeTask(List<KGSong> songs, String behavior) {
        this.songs = songs == null ? new ArrayList<KGSong>() : songs;
        this.behavior = behavior;
    }

    public void setSaveTask(boolean saveTask) {
        this.saveTask = saveTask;
    }

    public boolean isSaveTask() {
        return saveTask;
    }

    public FeeCallback getFeeHandler() {
        return callback2;
    }

    /** The songs that passed the check; empty until the answers are in. */
    public List<KGSong> getAllowedSongs() {
        return allowedSongs;
    }

    /** The songs to be bought or without rights. */
    public List<KGSong> getBlockedSongs() {
        return blockedSongs;
    }

    @Override
    public boolean canQueue() {
        return !songs.isEmpty();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int resolveCode(int code) {
        return code;
    }

    @Override
    public List<QueueItem<KGSong>> fetchItems() {
        List<QueueItem<KGSong>> result = new ArrayList<QueueItem<KGSong>>();
        for (KGSong song : songs) {
            if (song != null) {
                result.add(new QueueItem<KGSong>(song));
            }
        }
        return result;
    }

    @Override
    public FeeResult buildResult(KGSong item) {
        FeeResult result = MusicFeeUtils.buildFeeRequest(item);
        result.setBehavior(behavior);
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<KGSong> item) {
        return item.getItem() != null;
    }

    protected boolean mayHave(QueueItem<KGSong> item) {
        SongInfo2 info = item.getFeeTask();
        return info != null ? MusicFeeUtils.isAllowed(info) : MusicFeeUtils.isPlayable(item.getItem().getPrivilege());
    }

    @Override
    public void onEnd() {
        allowedSongs.clear();
        blockedSongs.clear();
        for (QueueItem<KGSong> item : getItems()) {
            (mayHave(item) ? allowedSongs : blockedSongs).add(item.getItem());
        }
    }
}
