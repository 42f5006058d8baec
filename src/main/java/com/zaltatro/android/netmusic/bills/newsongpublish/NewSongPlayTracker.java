package com.zaltatro.android.netmusic.bills.newsongpublish;

import com.zaltatro.android.common.entity.KGSong;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The new-song list's plays since its header was last reset: the songs played, and the songs the
 * user passed over above each one.
 */
public class NewSongPlayTracker {
    private static final NewSongPlayTracker INSTANCE = new NewSongPlayTracker();

    private final Set<String> playedHashes = new LinkedHashSet<>();
    private final Set<String> passedHashes = new LinkedHashSet<>();

    public static NewSongPlayTracker getInstance() {
        return INSTANCE;
    }

    /** The song was played from the list; above holds the songs listed before it. */
    public synchronized void trackPlay(KGSong song, List<KGSong> above) {
        if (song == null) {
            return;
        }
        playedHashes.add(song.getHashValue());
        passedHashes.remove(song.getHashValue());
        if (above != null) {
            for (KGSong passed : above) {
                if (passed != null && !playedHashes.contains(passed.getHashValue())) {
                    passedHashes.add(passed.getHashValue());
                }
            }
        }
    }

    public synchronized void clear() {
        playedHashes.clear();
        passedHashes.clear();
    }
}
