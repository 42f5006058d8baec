package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.android.common.entity.KGSong;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts which songs of the user's daily recommendation list were played. The daily page hands in
 * the day's list ({@link #addData}, {@link #changeData}); the player counts each song that plays
 * ({@link #count}); the page shows "played N of M" on {@link PlayCountEvent} type 1. A new list or
 * another user starts the count afresh.
 */
public class DailyBillPlaySongCounter {

    private static final DailyBillPlaySongCounter INSTANCE = new DailyBillPlaySongCounter();

    private final Set<String> listHashes = new HashSet<>();
    private final Set<String> playedHashes = new HashSet<>();
    private String key;
    private long userId;
    private long listenDuration;
    private String lastReportInfo;

    public static DailyBillPlaySongCounter getInstance() {
        return INSTANCE;
    }

    private DailyBillPlaySongCounter() {
    }

    /** The day's list as the page shows it, with {@code playedCount} of it played already. */
    public synchronized void addData(List<KGSong> songs, int playedCount, long userId) {
        if (this.userId != userId) {
            playedHashes.clear();
            this.userId = userId;
        }
        setList(songs);
        if (playedCount > 0 && playedHashes.isEmpty()) {
            List<String> inOrder = hashesOf(songs);
            for (int i = 0; i < playedCount && i < inOrder.size(); i++) {
                playedHashes.add(inOrder.get(i));
            }
        }
    }

    /** The list of day {@code key}, with the hashes of its songs that were played. */
    public synchronized void changeData(String key, List<KGSong> songs, Collection<String> playedRecords, long userId) {
        if (key == null || !key.equals(this.key) || this.userId != userId) {
            playedHashes.clear();
            listenDuration = 0;
        }
        this.key = key;
        this.userId = userId;
        setList(songs);
        if (playedRecords != null) {
            for (String hash : playedRecords) {
                if (hash != null) {
                    playedHashes.add(hash.toLowerCase());
                }
            }
        }
    }

    private void setList(List<KGSong> songs) {
        listHashes.clear();
        listHashes.addAll(hashesOf(songs));
        playedHashes.retainAll(listHashes);
    }

    private static List<String> hashesOf(List<KGSong> songs) {
        List<String> hashes = new ArrayList<>();
        if (songs != null) {
            for (KGSong song : songs) {
                if (song != null && song.getHashValue() != null) {
                    hashes.add(song.getHashValue().toLowerCase());
                }
            }
        }
        return hashes;
    }

    /** A song played; when it is on the day's list, the page hears that the count changed. */
    public void count(String hash) {
        if (hash == null) {
            return;
        }
        boolean changed;
        synchronized (this) {
            String h = hash.toLowerCase();
            changed = listHashes.contains(h) && playedHashes.add(h);
        }
        if (changed) {
            EventBus.getDefault().post(new PlayCountEvent(1));
        }
    }

    public synchronized int getPlayedNum() {
        return playedHashes.size();
    }

    public synchronized Set<String> getPlayedHashes() {
        return new HashSet<>(playedHashes);
    }

    /**
     * The player's report of how long a song was heard; a report that is to be sent counts toward
     * the time spent on the daily list.
     */
    public synchronized void report(boolean needReport, int specialId, String globalId, long playDuration, String reportInfo) {
        if (!needReport || playDuration <= 0) {
            return;
        }
        listenDuration += playDuration;
        lastReportInfo = reportInfo;
    }

    public synchronized long getListenDuration() {
        return listenDuration;
    }

    public synchronized String getLastReportInfo() {
        return lastReportInfo;
    }
}
