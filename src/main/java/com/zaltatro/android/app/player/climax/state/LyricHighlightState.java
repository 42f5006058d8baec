package com.zaltatro.android.app.player.climax.state;

import com.zaltatro.android.app.player.climax.AudioClimaxInfoProtocol;
import com.zaltatro.android.app.player.climax.entity.ClimaxInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscriber;
import rx.Observable;

/**
 * The climax (chorus) section of the song playing, as the player's lyric page shows it: its share
 * of the song (0: no climax known) and its start and end in milliseconds. AudioClimaxPresenter
 * sets it when the climax of a new song arrives and clears it when there is none.
 */
public class LyricHighlightState {
    /** The climax start as a share of the song's length; 0 while no climax is known. */
    public static volatile float climaxScore;
    public static volatile long climaxStart;
    public static volatile long climaxEnd;

    public static void set(float score, long start, long end) {
        climaxStart = start;
        climaxEnd = end;
        climaxScore = score;
    }

    public static void clear() {
        set(0f, 0L, 0L);
    }

    /** The climax of the songs asked about, by lower-case hash: {start, end} in milliseconds. */
    public static final Map<String, long[]> cache = new ConcurrentHashMap<>();
    public static final Map<String, long[]> highlightMap = cache;

    /**
     * Asks the climax service about the songs of hashes and emits the climax of hash, {start,
     * end} in milliseconds, or an empty array when it has none; what was asked before comes from
     * the cache. Blocks on the network: subscribe off the main thread.
     */
    public Observable<long[]> fetchPositions(final String hash, final List<String> hashes) {
        return Observable.create(new rx.Observable.OnSubscribe<long[]>() {
            @Override
            public void call(Subscriber<? super long[]> subscriber) {
                String key = hash == null ? "" : hash.toLowerCase();
                long[] positions = cache.get(key);
                if (positions == null) {
                    ArrayList<ClimaxInfo> infos = new AudioClimaxInfoProtocol()
                            .requestClimaxInfo(null, new ArrayList<String>(hashes));
                    if (infos != null) {
                        for (ClimaxInfo info : infos) {
                            if (info.getHash() != null) {
                                cache.put(info.getHash(), new long[]{info.getStartTime(), info.getEndTime()});
                            }
                        }
                    }
                    positions = cache.get(key);
                }
                subscriber.onNext(positions == null ? new long[0] : positions);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<long[]> loadHighlights(String hash, List<String> hashes) {
        return fetchPositions(hash, hashes);
    }

    public Observable<long[]> fetchDurations(String hash, List<String> hashes) {
        return fetchPositions(hash, hashes);
    }
}
