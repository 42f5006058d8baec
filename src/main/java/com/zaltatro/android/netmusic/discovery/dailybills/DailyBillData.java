package com.zaltatro.android.netmusic.discovery.dailybills;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One day's recommended songs of a user, as the page keeps them (see {@link DailyBillStore}):
 * the day's first batch and the one extra batch a day may add, each remembering whether it was
 * shown and whether its song ids were reported as shown; the hashes of the songs already played;
 * and how many songs the day started with, before the user deleted any.
 */
public class DailyBillData {

    /** A batch of songs. */
    public static class SongBundle {
        private final List<KGSong> songs;
        private boolean shown;
        private boolean uploaded;

        public SongBundle(List<KGSong> songs) {
            this.songs = songs != null ? new ArrayList<>(songs) : new ArrayList<KGSong>();
        }

        public List<KGSong> getSongs() {
            return songs;
        }

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }
    }

    private final String key;
    private final List<SongBundle> bundles = new ArrayList<>();
    /** The songs of all batches in order; the list that getSongs hands out, kept up to date. */
    private final List<KGSong> allSongs = new ArrayList<>();
    private final Set<String> playedRecords = new LinkedHashSet<>();
    private int originalSize;

    public DailyBillData(String key) {
        this.key = key;
    }

    /** The store's key of the day (see {@link DailyBillStore#buildKey(long)}). */
    public String getKey() {
        return key;
    }

    public List<SongBundle> getBundles() {
        return bundles;
    }

    /** The latest batch, or null before the first. */
    public SongBundle getCurrentBundle() {
        return bundles.isEmpty() ? null : bundles.get(bundles.size() - 1);
    }

    /** Adds a batch; its songs count toward the day's original size. */
    public void addBundle(DailyBillsData.SongsResult result) {
        if (result == null) {
            return;
        }
        SongBundle bundle = new SongBundle(result.getSongs());
        bundles.add(bundle);
        allSongs.addAll(bundle.getSongs());
        originalSize += bundle.getSongs().size();
    }

    /** Adds a batch read back from the store, as it was. */
    void restoreBundle(SongBundle bundle) {
        bundles.add(bundle);
        allSongs.addAll(bundle.getSongs());
    }

    void setOriginalSize(int originalSize) {
        this.originalSize = originalSize;
    }

    public int getOriginalSize() {
        return originalSize;
    }

    /**
     * All songs of the day, the first batch first. The list is the day's own: it follows later
     * additions and removals.
     */
    public List<KGSong> getSongs() {
        return allSongs;
    }

    /** All songs of the day, each marked with the page that lists them as its source. */
    public List<KGSong> getSongsWithSource(String source) {
        List<KGSong> songs = new ArrayList<>(allSongs);
        if (!TextUtils.isEmpty(source)) {
            for (KGSong song : songs) {
                song.setSource(source);
            }
        }
        return songs;
    }

    /** Removes these songs (matched by hash and mix id) from every batch. */
    public void removeSongs(List<KGSong> removed) {
        if (removed == null || removed.isEmpty()) {
            return;
        }
        // A copy, since the caller may pass the day's own list (or a part of it).
        List<KGSong> toRemove = new ArrayList<>(removed);
        for (SongBundle bundle : bundles) {
            removeFrom(bundle.getSongs(), toRemove);
        }
        removeFrom(allSongs, toRemove);
    }

    private static void removeFrom(List<KGSong> songs, List<KGSong> removed) {
        for (Iterator<KGSong> it = songs.iterator(); it.hasNext(); ) {
            KGSong song = it.next();
            for (KGSong r : removed) {
                if (r == song || (r != null && song != null && sameSong(r, song))) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private static boolean sameSong(KGSong a, KGSong b) {
        return TextUtils.equals(a.getHashValue(), b.getHashValue()) && a.getMixId() == b.getMixId();
    }

    /** The hashes of the day's songs that were played. */
    public Set<String> getPlayedRecords() {
        return playedRecords;
    }

    /** Writes the day to the store. */
    public void persist() {
        DailyBillStore.save(this);
    }
}
