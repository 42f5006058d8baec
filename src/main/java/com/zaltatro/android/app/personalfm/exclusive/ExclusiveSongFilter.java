/*
 * Returns the songs from a collection that the trash can data blacklists, either by their own hash
 * or by one of their singers. filterSongs and filterMusic run the same two steps on KGSong and
 * KGMusic. First they collect blacklisted song hashes and singer ids from TrashCanCache, then they
 * walk the input and keep each hit. The returned list holds the hits, not the survivors.
 */
package com.zaltatro.android.app.personalfm.exclusive;

import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExclusiveSongFilter {


    /**
     * A main-thread caller trips AppUtils.assertFailed before any data is loaded. A null
     * collection throws from addAll; an empty one returns an empty list.
     */
    public static List<KGSong> filterSongs(Collection<KGSong> sources) {

        if (ThreadUtils.isMainThread())
            AppUtils.assertFailed(("请勿在主线程过滤"));

        List<KGSong> source = new ArrayList<KGSong>();

        List<KGSong> filtered = new ArrayList<KGSong>();

        // Copying into a list gives index access over any Collection and leaves the caller's
        // collection unchanged.
        source.addAll(sources);
        //collect
        TrashCanData trashCanData = new TrashCanCache().loadData();
        Set<String> songs = new HashSet<>();
        Set<Integer> singers = new HashSet<>();
        // Missing trash can data or an empty item list leaves both sets empty, so nothing is
        // returned; entries of any other kind are ignored.
        if (trashCanData != null) {
            ArrayList<TrashEntries.TrashEntry> all = trashCanData.getRecommendItems();
            if (all != null && all.size() > 0) {
                for (int i = 0; i < all.size(); i++) {
                    TrashEntries.TrashEntry entry = all.get(i);
                    if (entry instanceof TrashEntries.SingerEntry) {
                        singers.add(((TrashEntries.SingerEntry) entry).getSingerId());
                    } else if (entry instanceof TrashEntries.SongEntry) {
                        songs.add(((TrashEntries.SongEntry) entry).getSongHash());
                    }
                }
            }
        }

        //process
        for (int i = source.size() - 1; i >= 0; i--) {
            // The loop runs from the end, so hits come back in reverse input order: input [A, B,
            // C] with A and C blacklisted yields [C, A]. Null songs are skipped.
            KGSong song = source.get(i);
            if (song == null) continue;
            // A hash match is enough by itself; singers are checked only when the hash is not
            // blacklisted, so a song is added at most once.
            if (songs.contains(song.getHashValue())) {
                filtered.add(song);
            } else {
                boolean isSingerFiltered = false;
                SingerInfo[] infos = song.getSingerInfos();
                // A song with null singer info can be caught only by its hash; otherwise one
                // blacklisted singer id among several is enough.
                if (infos != null) {
                    for (SingerInfo singer : infos) {
                        if (singers.contains(singer.getSingerId())) {
                            isSingerFiltered = true;
                        }
                    }
                    if (isSingerFiltered) {
                        filtered.add(song);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * 过滤歌曲，归属到歌曲或歌手
     *
     * @return 命中黑名单的歌曲
     */
    public static List<KGMusic> filterMusic(Collection<KGMusic> sources) {

        // Mirrors filterSongs step for step on KGMusic, with the same reverse order and null
        // handling; a change to one filter needs the same change in the other.
        if (ThreadUtils.isMainThread())
            AppUtils.assertFailed(("请勿在主线程过滤"));

        List<KGMusic> source = new ArrayList<KGMusic>();

        List<KGMusic> filtered = new ArrayList<KGMusic>();

        source.addAll(sources);
        //collect
        TrashCanData trashCanData = new TrashCanCache().loadData();
        Set<String> songs = new HashSet<>();
        Set<Integer> singers = new HashSet<>();
        if (trashCanData != null) {
            ArrayList<TrashEntries.TrashEntry> all = trashCanData.getRecommendItems();
            if (all != null && all.size() > 0) {
                for (int i = 0; i < all.size(); i++) {
                    TrashEntries.TrashEntry entry = all.get(i);
                    if (entry instanceof TrashEntries.SingerEntry) {
                        singers.add(((TrashEntries.SingerEntry) entry).getSingerId());
                    } else if (entry instanceof TrashEntries.SongEntry) {
                        songs.add(((TrashEntries.SongEntry) entry).getSongHash());
                    }
                }
            }
        }

        //process
        for (int i = source.size() - 1; i >= 0; i--) {
            KGMusic song = source.get(i);
            if (song == null) continue;
            if (songs.contains(song.getHashValue())) {
                filtered.add(song);
            } else {
                boolean isSingerFiltered = false;
                SingerInfo[] infos = song.getSingerInfos();
                if (infos != null) {
                    for (SingerInfo singer : infos) {
                        if (singers.contains(singer.getSingerId())) {
                            isSingerFiltered = true;
                        }
                    }
                    if (isSingerFiltered) {
                        filtered.add(song);
                    }
                }
            }
        }
        return filtered;
    }

}
